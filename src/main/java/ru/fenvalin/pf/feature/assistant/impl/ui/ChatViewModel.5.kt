package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker

class ChatViewModel(
    private val tracker: Tracker,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    private val _state = MutableStateFlow(ChatUiState())
    private val askGate = RequestRetryGate()
    private val retryGates = mutableMapOf<String, RequestRetryGate>()
    private val retryKeys = hashMapOf<String, IdempotencyKey>()
    private var pendingConsentRequest: PendingConsentRequest? = null
    private var blockedAskText: String? = null

    // Repeats the request while the server reports it as still in progress and the
    // key's replay window stays open; the last attempt runs without this handling.
    private suspend fun <T> whileInProgress(
        key: IdempotencyKey,
        request: suspend () -> T,
    ): T {
        var attempts = 0
        while (true) {
            try {
                return request()
            } catch (throwable: AppError.InProgress) {
                // Only an explicit false stops retrying, and a null requestRetryable is still
                // retried. With 3 allowed attempts, the request runs at most 4 times.
                if (
                    throwable.requestRetryable == false ||
                    key.replayWindow?.isOpen(elapsedClock) != true ||
                    attempts >= IN_PROGRESS_RETRY_ATTEMPTS
                ) {
                    throw throwable
                }
                attempts++
                delay((throwable.retryAfterSeconds ?: 2).coerceAtLeast(1) * 1_000L)
                // The window can close during the delay, so it is checked again before the next
                // call instead of repeating the request after it closed.
                if (key.replayWindow?.isOpen(elapsedClock) != true) throw throwable
            }
        }
    }

    fun retryAfterFailure() {
        if (!askGate.isReady()) return
        _state.update { state ->
            state.copy(
                failed = false,
                generating = false,
            )
        }
        // History is loaded only when it is empty and no load is already running, which avoids a
        // duplicate load.
        if (_state.value.items.isEmpty() && !_state.value.loading) load()
        resumeStreams()
        getPending()?.first?.let { text ->
            setDraft(text)
            send()
        }
    }

    fun openConsent() {
        if (_state.value.consentRequired) _state.update { it.copy(nextEvent = ChatEvent.OPEN_CONSENT) }
    }

    fun onConsentGranted() {
        val operation = pendingConsentRequest
        // Pending is read before the pending operation is cleared. The Retry branch returns early,
        // so the window check below runs only for Ask or a null operation.
        val pending = getPending()
        pendingConsentRequest = null
        _state.update { it.copy(consentRequired = false) }
        when (operation) {
            is PendingConsentRequest.Retry -> {
                val answerId = operation.answerId
                val key = retryKeys[answerId]
                tracker.track(Events.ASSISTANT_CONSENT_GRANTED)
                // A missing key for this answer counts as a closed window and leads to recovery
                // instead of a retry.
                if (key?.replayWindow?.isOpen(elapsedClock) != true) {
                    requireRecovery(
                        ChatRecovery(ChatRecoveryTarget.RETRY_ANSWER, answerId = answerId),
                    )
                } else {
                    // The gate is cleared and the error fields are reset before retry(answerId),
                    // so the retry starts from a clean state.
                    retryGates[answerId]?.clear()
                    _state.update { state ->
                        state.copy(
                            error = null,
                            issueReference = null,
                            blockedRetryAnswerId = null,
                        )
                    }
                    retry(answerId)
                }
                return
            }
            PendingConsentRequest.Ask -> {
                tracker.track(Events.ASSISTANT_CONSENT_GRANTED)
                enableConsentedDraft()
            }
            else -> Unit
        }
        if (pending == null) return
        val replayWindow = pending.second.replayWindow
        if (replayWindow?.isOpen(elapsedClock) != true) {
            requireRecovery(ChatRecovery(ChatRecoveryTarget.ASK))
            return
        }
    }

    private fun enableConsentedDraft() {
        blockedAskText = null
        askGate.clear()
        _state.update { state ->
            state.copy(
                askBlocked = false,
                error = null,
                issueReference = null,
            )
        }
    }

    private fun requireRecovery(recovery: ChatRecovery) {
        _state.update {
            it.copy(
                failed = false,
                generating = false,
                error = null,
                askBlocked = it.askBlocked || recovery.target == ChatRecoveryTarget.ASK,
                blockedRetryAnswerId =
                    recovery.answerId ?: it.blockedRetryAnswerId,
                recovery = recovery,
            )
        }
        load()
    }

    fun startNewRequest() {
        val recovery = _state.value.recovery ?: return
        when {
            // A new request is refused while one is in flight or while the limit is exhausted.
            _state.value.sending || _state.value.generating || _state.value.limitExhausted -> return
        }
        when (recovery.target) {
            ChatRecoveryTarget.ASK -> {
                val text = getPending()?.first ?: return
                setPending(null)
                pendingConsentRequest = null
                blockedAskText = null
                askGate.clear()
                _state.update {
                    it.copy(
                        failed = false,
                        generating = false,
                        askBlocked = false,
                        recovery = null,
                        error = null,
                    )
                }
                setDraft(text)
                send()
            }
            ChatRecoveryTarget.RETRY_ANSWER -> {
                val answerId = recovery.answerId ?: return
                // A retry runs only once history has been checked and still shows this answer as
                // FAILED and retryable.
                if (!recovery.historyChecked) return
                val retryable =
                    _state.value.items.any {
                        it is ChatItem.Answer &&
                            it.id == answerId &&
                            it.status == AnswerStatus.FAILED &&
                            it.retryable
                    }
                if (!retryable) return
                // Both the key and the gate for this answer are reset, so the retry does not reuse
                // the expired key.
                retryKeys.remove(answerId)
                retryGates[answerId]?.clear()
                pendingConsentRequest = null
                _state.update {
                    it.copy(
                        recovery = null,
                        error = null,
                        failed = false,
                        generating = false,
                        blockedRetryAnswerId = null,
                        requestIssueReference = null,
                    )
                }
                retry(answerId)
            }
        }
    }

    fun consumeEvent() {
        _state.update { state -> state.copy(nextEvent = null) }
    }

    private companion object {
        const val IN_PROGRESS_RETRY_ATTEMPTS = 3
    }
}
