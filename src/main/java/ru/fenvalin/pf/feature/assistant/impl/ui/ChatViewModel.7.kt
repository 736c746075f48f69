package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.SseReopenState
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.reopeningStream
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock

class ChatViewModel(
    internal val api: AssistantApi,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    internal val _state = MutableStateFlow(
        ChatUiState(
            maxQuestionChars = MAX_QUESTION_CHARS,
            input = InputSnapshot(""),
        ),
    )
    private val state: StateFlow<ChatUiState> = _state
    /** Слушатели потоков ответов: answerId → job. */
    private val streams = HashMap<String, Job>()
    private val reopenStates = HashMap<String, SseReopenState>()
    /** Снимок ревизий на момент подписки; снимается терминальным событием ответа. */
    private val pendingTerminals = HashMap<String, PendingTerminal>()
    private var replacementRevision: Long = 0
    private var limitRevision: Long = 0
    private var acceptanceRevision: Long = 0
    private var limitReadPending: Boolean = false
    private var limitReconciliationPending: Boolean = false
    private var streamErrorAnswerId: String? = null

    private fun watch(answerId: String) {
        // A second watch on a live stream is a no-op. A finished or failed job is replaced by a
        // new one.
        if (streams[answerId]?.isActive == true) return
        // getOrPut keeps the snapshot from the first subscription, so a re-watch after recovery is
        // still judged against the revisions current when the command started.
        val terminalOwner = pendingTerminals.getOrPut(answerId) {
            PendingTerminal(limitRevision, acceptanceRevision, replacementRevision)
        }
        streams[answerId] = viewModelScope.launch {
            var ownsStreamError = true
            var recoveryArmed = false
            var reloadAfterError = false
            try {
                reopeningStream(
                    this@ChatViewModel::onStreamReopen,
                    reopenState = reopenStates.getOrPut(answerId) { SseReopenState() },
                    elapsedClock = elapsedClock,
                    recoveryDeadline = { error: AppError ->
                        ServiceGate.recoveryDeadline(error, elapsedClock)?.also { recoveryArmed = true }
                    },
                ) {
                    api.streamAnswer(answerId)
                }
                    .collect { event ->
                        if (event is AnswerEvent.Started) {
                            // Only the answer that set the stream error clears it when its stream
                            // starts again.
                            if (streamErrorAnswerId == answerId) {
                                streamErrorAnswerId = null
                                _state.update { it.copy(error = null, canRetryError = false) }
                            }
                            val ownerIsCurrent = isCurrentCommand(terminalOwner)
                            // Only the current command resets the replacement revision. A Started
                            // event from an older subscription leaves it alone.
                            if (ownerIsCurrent) replacementRevision = 0
                            _state.update { state ->
                                val localQuestion = (event.userMsg.originalId() as? OriginalMessageId.Local)
                                    ?.id
                                    ?.let { localId ->
                                        ChatItem.LocalQuestion(
                                            localId = localId,
                                            originalMsgId = event.userMsg.id,
                                            pendingSendId =
                                                state.pendingSendId.takeIf { ownerIsCurrent },
                                            text = state.items.firstNotNullOfOrNull {
                                                (
                                                    (it as? ChatItem.TransientQuestion)
                                                        ?.takeIf { item ->
                                                            item.localId == localId
                                                        }
                                                    )?.text
                                            } ?: state.input.draftText,
                                            generatePdf = event.userMsg.generatePdf,
                                        )
                                    }
                                // The draft is cleared only when a send was pending, so a Started
                                // event from a rejoined stream keeps what the user is typing.
                                // pendingSendId is consumed only by the current command.
                                state.copy(
                                    items = state.items
                                        .replacingTransientQuestionWithStarted(
                                            localQuestion,
                                            event.userMsg.toDomainModel(),
                                        )
                                        .upsertGenerating(
                                            ChatItem.Answer(
                                                id = answerId,
                                                status = AnswerStatus.GENERATING,
                                                questionId = event.userMsg.id,
                                            ),
                                        ) { it.id == answerId },
                                    inFlight = true,
                                    canCancel = !state.input.isMultipartDraft,
                                    input = state.input.copy(
                                        draftText = if (state.pendingSendId != null)
                                            ""
                                        else
                                            state.input.draftText,
                                    ),
                                    pendingSendId =
                                        state.pendingSendId.takeIf { !ownerIsCurrent },
                                    stickyError = if (state.pendingSendId != null) null
                                    else state.stickyError,
                                )
                            }
                        } else applyEvent(answerId, event)
                    }
                // Ошибку потока снимает её владелец либо текущий запрос, если владелец уже неактивен.
                val errorOwner = streamErrorAnswerId
                // The owner counts as retired only when nothing can still report for it: no live
                // stream, no pending terminal, and no answer item still generating.
                val errorOwnerRetired = errorOwner == null ||
                    (
                        streams[errorOwner]?.isActive != true &&
                            !pendingTerminals.containsKey(errorOwner) &&
                            _state.value.items.none {
                                it is ChatItem.Answer &&
                                    it.id == errorOwner &&
                                    it.status == AnswerStatus.GENERATING
                            }
                        )
                // A stale command finishing normally must not clear an error that belongs to a
                // newer, still-running answer.
                if (errorOwner == answerId || (errorOwnerRetired && isCurrentCommand(terminalOwner))) {
                    streamErrorAnswerId = null
                    _state.update { it.copy(retryInProgress = false, error = null, canRetryError = null) }
                }
            } catch (error: AppError) {
                if (!isCurrentCommand(terminalOwner)) {
                    // A superseded command keeps the error banner only while its answer is still
                    // shown as generating. Otherwise the failure would overwrite the state of the
                    // newer command.
                    ownsStreamError = _state.value.items.any {
                        it is ChatItem.Answer &&
                            it.id == answerId &&
                            it.status == AnswerStatus.GENERATING
                    }
                }
                // An armed recovery keeps the snapshot so the reopened stream's terminal event can
                // still reconcile quota. Otherwise it is dropped and the later terminal falls back
                // to a limit refresh.
                if (!recoveryArmed) pendingTerminals.remove(answerId)
                if (ownsStreamError) {
                    streamErrorAnswerId = answerId
                    _state.update {
                        it.copy(
                            error = error.presentation.takeIf { error !is AppError.Offline },
                            canRetryError = error.requestRetryable,
                        )
                    }
                }
                reloadAfterError = true
            } finally {
                // Only our own job is removed, so a newer job registered under the same answerId
                // is not forgotten.
                if (streams[answerId] == coroutineContext[Job]) streams.remove(answerId)
            }
            // Перезагрузка только после снятия записи о текущем потоке, иначе он ещё считается активным.
            if (reloadAfterError) reload(answerId)
        }
    }

    /**
     * Both revisions must match. limitRevision is deliberately not part of command identity; it
     * only decides quota trust.
     */
    private fun isCurrentCommand(owner: PendingTerminal): Boolean =
        owner.acceptanceRevision == acceptanceRevision &&
            owner.replacementRevision == replacementRevision

    internal fun isTerminal(event: AnswerEvent): Boolean =
        event is AnswerEvent.Done || event is AnswerEvent.Error

    internal fun applyEvent(answerId: String, event: AnswerEvent) {
        val terminal = isTerminal(event)
        // Quota from this terminal is trusted only if no other terminal bumped limitRevision since
        // this answer was subscribed. With no snapshot (never watched, or dropped after a failed
        // stream) the comparison is null against a Long, so it is false.
        val updateQuota =
            terminal &&
                pendingTerminals.remove(answerId)?.quotaRevision == limitRevision
        // Every terminal event bumps the revision, so other answers subscribed earlier now hold
        // stale quota snapshots. Example: A and B are subscribed at revision 3; A finishes and the
        // revision becomes 4; B's terminal then sees 3 != 4 and refreshes the limit.
        if (terminal) limitRevision++
        updateHistoryState { s ->
            when (event) {
                is AnswerEvent.Started -> s // уже обработан в `watch`
                is AnswerEvent.Progress -> s.copy(
                    progress = Progress(event.stage, event.message, event.percent),
                )
                is AnswerEvent.Part -> s.copy(progress = null)
                is AnswerEvent.Done -> {
                    // The answer segment is appended only for OK. Other statuses keep the existing
                    // items with the failure attached.
                    val ok = event.status == AnswerOkStatus.OK
                    val generatedPdf = event.generatedPdf?.toDomainModel()
                    s.copy(
                        inFlight = false,
                        progress = null,
                        stickyError = null,
                        canCancel = false,
                        canJoinExisting = false,
                        cancelPending = false,
                        replacingAnswerId = null,
                        pdfOffer = null,
                        items = s.items.mapItem(answerId) {
                            (it as ChatItem.Answer).replaceWithError(
                                visibleFailure = event.visibleFailure?.toDomainModel(),
                                failure = if ((event.visibleFailure?.code ?: event.error?.code) == "ANSWER_REPLACEMENT_CONFLICT")
                                    ambiguousReplacementFailure
                                else AnswerFailure(
                                    nonRetryableFailureCode(event.error?.code),
                                ),
                            )
                        }.replacePdfAttachments(answerId, generatedPdf)
                            .run {
                                if (ok) appendMissingAnswerSegment(
                                    answerId = answerId,
                                    text = event.text,
                                    parts = event.parts.map { it.toDomainModel() },
                                    generatedPdf = generatedPdf,
                                )
                                else this
                            },
                        generatingPdfId = null,
                        pdfActionFailureId = null,
                        pendingPdfSendIds = s.pendingPdfSendIds - answerId,
                        replacementTargetId = null,
                    )
                }
                is AnswerEvent.Error -> {
                    s.copy(
                        inFlight = false, progress = null, canCancel = false,
                        canJoinExisting = false, cancelPending = false,
                        replacingAnswerId = null, pdfOffer = null,
                        items = s.items.mapItem(answerId) {
                            (it as ChatItem.Answer).replaceWithError(
                                visibleFailure = event.visibleFailure?.toDomainModel(),
                                failure = when (event.code ?: event.visibleFailure?.code) {
                                    // Error events give event.code priority over the visible
                                    // failure code, while Done gives the visible failure code
                                    // priority.
                                    LLM_ERROR_CODE -> streamErrorFailure
                                    "ANSWER_REPLACEMENT_CONFLICT" -> ambiguousReplacementFailure
                                    else -> unknownApiFailure(event.code)
                                },
                            )
                        },
                        generatingPdfId = null,
                        pendingPdfSendIds = s.pendingPdfSendIds - answerId,
                        replacementTargetId = null,
                    )
                }
            }
        }
        // A refresh is needed when this terminal's quota cannot be trusted, or when a limit read
        // is still in flight and may return a value older than this terminal.
        if (terminal && (!updateQuota || limitReadPending)) {
            limitReconciliationPending = true
            viewModelScope.launch { refreshLimit() }
        }
    }

}
