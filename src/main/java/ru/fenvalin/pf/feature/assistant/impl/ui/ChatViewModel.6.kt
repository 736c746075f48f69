package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock

class ChatViewModel(
    private val api: AssistantApi,
    private val offlineStatus: OfflineStatus,
    private val elapsedClock: ElapsedClock
) : ViewModel() {
    private val _state = MutableStateFlow(ChatUiState())
    private val retryKeys = HashMap<String, IdempotencyKey>()
    private val retrying = HashSet<String>()
    private val retryGates = mutableMapOf<String, RequestRetryGate>()
    private var pendingConsentRequest: PendingConsentRequest? = null
    private var replacementRevision = 0L
    private var consentRevision = 0L
    private var limitRevision = 0L

    fun retry(answerId: String) {
        // One gate per answer, created on first retry. Its offline observation is launched only
        // once.
        val retryGate = retryGates.getOrPut(answerId) {
            RequestRetryGate(elapsedClock).also { gate ->
                viewModelScope.launch { offlineStatus.observeRetryGate(gate, answerId) }
            }
        }
        if (!retryGate.isReady) return
        // At most one retry per answer is in flight; a second tap while one runs is dropped.
        if (!retrying.add(answerId)) return
        // The same key is reused across attempts and cleared only on success or RETRY_NOT_ALLOWED.
        val key = retryKeys.getOrPut(answerId) { IdempotencyKey.random(elapsedClock) }
        // A null or closed replay window means the key can no longer be replayed, so recovery is
        // asked for instead. The in-flight mark is cleared here because no coroutine's finally
        // will run.
        if (key.replayWindow?.isOpen(elapsedClock) != true) {
            retrying.remove(answerId)
            requireRecovery(ChatRecovery(ChatRecoveryTarget.RETRY_ANSWER, answerId))
            return
        }
        viewModelScope.launch {
            try {
                val response = whileInProgress(key) { api.retry(key, RetryAnswerRequest(answerId)) }
                retryKeys.remove(answerId)
                replacementRevision += 1
                limitRevision += 1
                updateHistoryState { state ->
                    state.copy(
                        items = state.items.map {
                            if (it.id == answerId && it is ChatItem.Answer)
                                // The old answer is swapped for the new id, keeping its createdAt.
                                // distinctById drops a duplicate if the new id is already listed.
                                ChatItem.Answer(response.answerId, it.createdAt, AnswerStatus.GENERATING)
                            else it
                        }.distinctById(),
                        limit = state.limit?.copy(response.remainingLimit),
                        availableLimitCredits = response.remainingLimit
                    )
                }
                watch(response.answerId)
            } catch (e: AppError) {
                retryGate.record(e)
                _state.update {
                    it.copy(
                        error = if (e is AppError.Offline) null else e.presentation,
                        isRetryableError = e.requestRetryable,
                        retryKey = if (e.requestRetryable == false) answerId else null,
                        retryAnswerId = answerId
                    )
                }
                when {
                    // Errors from a result event are not treated as request outcomes here.
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "LIMIT_EXCEEDED" -> {
                        limitRevision += 1
                        _state.update { it.copy(limit = it.limit?.copy(0), availableLimitCredits = 0) }
                    }
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "CONSENT_REQUIRED" -> {
                        consentRevision += 1
                        // Kept so the retry can resume after consent.
                        pendingConsentRequest = PendingConsentRequest.Retry(answerId)
                        _state.update { it.copy(pendingEvent = ChatEvent.OPEN_CONSENT, replayCheckRequired = true) }
                    }
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "RETRY_NOT_ALLOWED" -> {
                        retryKeys.remove(answerId)
                        reload(null)
                    }
                    e is AppError.Offline -> _state.update {
                        it.copy(
                            isOffline = true
                        )
                    }
                    else -> _state.update {
                        it.copy(
                            isError = true
                        )
                    }
                }
            } finally {
                // Runs on every exit, including cancellation and non-AppError exceptions.
                retrying.remove(answerId)
            }
        }
    }
}
