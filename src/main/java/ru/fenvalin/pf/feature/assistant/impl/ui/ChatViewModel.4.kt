package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker

internal class ChatViewModel @Inject constructor(
    private val repository: AssistantRepository,
    private val voice: VoiceRecognizerController,
    private val tracker: Tracker,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
    private val features: AssistantFeatures
) : ViewModel() {
    internal val _state = MutableStateFlow(ChatUiState(
        voiceAvailable = features.voiceEnabled,
        experimentalRatingUnavailable = !features.retentionSurfacesEnabled,
        negativeFeedbackEnabled = features.retentionSurfacesEnabled
    ))
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * A retry is allowed only when requestRetryable is exactly true (null counts as no) and
     * attempts are below maxRequestAttempts.
     */
    private val askGate = RequestRetryGate(features.maxRequestAttempts, 2_000L) { error, attempt ->
        error.requestRetryable == true && attempt < features.maxRequestAttempts
    }
    private val streams = HashMap<String, Job>()
    private val pendingTerminals = HashMap<String, PendingTerminal>()
    private val acceptedMessageRevisions = HashMap<String, Long>()
    private var acceptanceRevision = 0L
    private var limitRevision = 0L
    private var consentRevision = 0L
    private var pendingConsentRequest: PendingConsentRequest? = null
    private var blockedAskText: String? = null

    /** Подписывается на все ответы, которые ещё генерируются или ждут финального статуса, кроме [skip]. */
    private fun watchGenerating(skip: String?) {
        _state.value.items
            .filterIsInstance<ChatItem.Answer>()
            .filter { (it.status == AnswerStatus.GENERATING || pendingTerminals.containsKey(it.id)) && it.id != skip }
            .forEach { watch(it.id) }
    }

    fun pauseStreams() {
        streams.values.toList().forEach { it.cancel() }
        streams.clear()
    }

    fun setDraft(text: String) {
        // The draft is capped at 2000 characters before any comparison.
        val limited = text.take(2000)
        if (limited == _state.value.draft) return
        if (limited.trim() == _state.value.draft.trim()) {
            // Изменились только пробелы по краям: состояние отправки не сбрасывается.
            _state.update { current ->
                current.copy(draft = limited)
            }
            return
        }
        // A changed text starts over with no block, no pending key and no recorded attempts, so
        // the next send gets a fresh key.
        blockedAskText = null
        setPending(null)
        askGate.clear()
        _state.update { current ->
            current.copy(
                draft = limited,
                unknownIssue = false,
                sendError = null,
                sendUnpersisted = null,
                retryFailedMessage = false,
                pendingImplicitAsk = null
            )
        }
    }

    fun appendVoiceText(text: String) {
        val recognized = text.trim()
        if (recognized.isEmpty()) return
        val active = _state.value
        val current = active.draft
        // A space is added only when the draft is non-empty and does not already end in
        // whitespace.
        val separator = if (current.isEmpty() || current.last().isWhitespace()) "" else " "
        setDraft(current + separator + recognized)
    }

    /** Отправляет текущий черновик как вопрос ассистенту. */
    fun send() {
        val text = _state.value.draft.trim()
        if (!askGate.isReady() || _state.value.consentRequired) return
        if (text.isEmpty() || _state.value.sending || _state.value.generating || blockedAskText == text) return
        // Повторная отправка того же текста переиспользует ключ идемпотентности.
        val recoverable = getPending()?.takeIf { it.first == text }
        val key = recoverable?.second ?: IdempotencyKey.random(elapsedClock)
        // The key is stored before the window check, so recovery and a later resend of the same
        // text reuse it.
        setPending(text to key)
        val window = key.replayWindow
        // A key with no replay window, or with a closed one, sends no request and asks for
        // recovery instead.
        if (window == null || !window.isOpen(elapsedClock)) {
            requireRecovery(ChatRecovery(ChatRecoveryTarget.ASK))
            return
        }
        _state.update { current ->
            current.copy(
                draft = text,
                sending = true,
                unknownIssue = false,
                sendError = null,
                sendUnpersisted = null,
                nextRequestRetryInSeconds = null
            )
        }
        viewModelScope.launch {
            try {
                val result = whileInProgress(key) { repository.ask(text, key) }
                setPending(null)
                tracker.track(Events.ASSISTANT_QUESTION_SENT)
                // The locally sent text is used when the server returns no question text.
                val questionText = result.question.text ?: text
                val question = ChatItem.Question(
                    result.question.id,
                    result.question.createdAt,
                    questionText
                )
                val answer = ChatItem.Answer(
                    result.answerId,
                    result.question.createdAt,
                    AnswerStatus.GENERATING
                )
                // Question and answer share one revision number, which grows by one with each
                // accepted ask.
                val revision = ++acceptanceRevision
                acceptedMessageRevisions[question.id] = revision
                acceptedMessageRevisions[answer.id] = revision
                limitRevision++
                updateHistoryState { current ->
                    val shouldClearDraft = current.draft.trim() == text
                    // The question and answer ids may already be in the list, so duplicates are
                    // removed.
                    val updatedItems = distinctById(current.items + question + answer)
                    current.copy(
                        draft = if (shouldClearDraft) "" else current.draft,
                        sending = false,
                        items = updatedItems,
                        limit = current.limit?.copy(remainingQuota = result.remainingLimit),
                        remainingLimit = result.remainingLimit,
                        offline = false
                    )
                }
                watch(result.answerId)
            } catch (err: AppError) {
                // If the draft no longer matches the sent text, the user has edited it. Only the
                // sending flag is reset, and the error is not recorded or shown, since setDraft
                // already cleared the pending key and the gate.
                if (_state.value.draft.trim() != text) {
                    _state.update { current ->
                        current.copy(sending = false)
                    }
                    return@launch
                }
                askGate.record(err)
                if (err.requestRetryable == false) blockedAskText = text
                val presentation = err.presentation
                _state.update { current ->
                    current.copy(
                        sending = false,
                        sendError = presentation.takeUnless { err is AppError.Offline },
                        sendUnpersisted = err.requestRetryable,
                        retryFailedMessage = err.requestRetryable == false
                    )
                }
                // Errors whose context is RESULT_EVENT skip both the consent and the limit
                // branches and end as an unknown issue.
                if (err is AppError.Api &&
                    err.response?.context != ErrorContext.RESULT_EVENT &&
                    err.code == "CONSENT_REQUIRED"
                ) {
                    consentRevision++
                    pendingConsentRequest = PendingConsentRequest.Ask
                    _state.update { current ->
                        current.copy(
                            event = ChatEvent.OPEN_CONSENT,
                            retryFailedMessage = true,
                            consentRequired = true
                        )
                    }
                } else if (err is AppError.Api &&
                    err.response?.context != ErrorContext.RESULT_EVENT &&
                    err.code == "LIMIT_EXCEEDED"
                ) {
                    // The pending key is dropped, so a later send of the same text gets a new key.
                    setPending(null)
                    limitRevision++
                    _state.update { current ->
                        val updatedLimit = current.limit?.copy(
                            remainingQuota = 0
                        ) ?: AssistantLimit(
                            0,
                            5,
                            err.resetsAt ?: clock.now()
                        )
                        current.copy(limit = updatedLimit, remainingLimit = 0)
                    }
                } else if (err is AppError.Offline) {
                    _state.update { current ->
                        current.copy(offline = true)
                    }
                } else {
                    _state.update { current ->
                        current.copy(unknownIssue = true)
                    }
                }
            }
        }
    }
}
