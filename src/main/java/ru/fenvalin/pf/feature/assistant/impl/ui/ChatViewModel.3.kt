package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate

/**
 * A singleton, so one instance is shared by every `ChatViewModel` and its values outlive any
 * single ViewModel.
 */
@Singleton
internal class ChatScreenShellState @Inject constructor() {
    var showAttachments = false
    var skipStreamQuestionId: String? = null
    var activeStreamQuestionId: String? = null
}

@HiltViewModel
internal class ChatViewModel @Inject constructor(
    private val api: AssistantApi,
    private val sendRetryGate: RequestRetryGate,
    private val profileApi: ProfileApi,
    private val consentReadGate: RequestRetryGate,
    private val uploadRetryGate: RequestRetryGate,
    private val olderGate: RequestRetryGate,
    private val limitRetryGate: RequestRetryGate,
    private val persistentRetryGates: PersistentRequestRetryGateFactory,
    private val observeSignedIn: ObserveSignedInUseCase,
    private val shellState: ChatScreenShellState,
) : ViewModel() {
    /**
     * Keyed by answer id, one gate per answer.
     */
    private val retryGates: MutableMap<String, RequestRetryGate> = ConcurrentHashMap()
    private var consentReadJob: Job? = null
    private var pendingConsentRequest: PendingConsentRequest? = null
    private val _state = MutableStateFlow(ChatUiState())
    private var wasPresented = false
    private var nextId = 0
    private var limitReadPending = false
    private var limitReconciliationPending = false
    private var limitRevision = 0L
    private var consentRevision = 0L

    /** Load older history with cursor pagination. */
    fun loadOlder() {
        if (!olderGate.isReady()) return
        val s = _state.value
        // With no items there is no cursor to page from, so nothing is requested.
        val oldest = s.items.firstOrNull() ?: return
        if (!s.hasOlder || s.loadingOlder) return
        viewModelScope.launch {
            _state.update {
                it.copy(loadingOlder = true, error = null, errorIsRetryable = null)
            }
            try {
                val older = api.listMessages(limit = 20, before = oldest.id)
                // Stale-drop: the chat may have been reset while the
                // pagination request was running. A late `list` response
                // must not be merged into the new state.
                if (_state.value.items.firstOrNull()?.id != oldest.id) {
                    _state.update { it.copy(loadingOlder = false) }
                    return@launch
                }
                updateHistoryState { st ->
                    st.copy(
                        items = (older.messages.mapNotNull(::toItem) + st.items).distinctById(),
                        hasOlder = older.hasOlder,
                        loadingOlder = false,
                    )
                }
            } catch (e: AppError) {
                // The chat changed while this page was loading, so the failure belongs to the old
                // history. Only the endpoint wait is recorded, and no error is shown.
                if (_state.value.items.firstOrNull()?.id != oldest.id) {
                    olderGate.recordEndpointWait(e)
                    _state.update { it.copy(loadingOlder = false) }
                    return@launch
                }
                olderGate.record(e)
                _state.update {
                    it.copy(
                        loadingOlder = false,
                        error = e.presentation,
                        errorIsRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

    /**
     * Reads the assistant limit. `reportOffline` also shows offline failures;
     * `reconcileUnknown` re-reads once when another update raced this read
     * while only the remaining count, not the absolute limit, is known.
     */
    private suspend fun refreshLimit(
        reportOffline: Boolean = false,
        reconcileUnknown: Boolean = true,
    ) {
        if (
            limitReadPending ||
            !limitRetryGate.isReady()
        ) return
        // Stops overlapping reads. It is cleared in `finally` before the re-read below, so that
        // re-read is not blocked by its own guard.
        limitReadPending = true
        // Reconciliation requests made before this read are served by it, so only those raised
        // while it runs trigger a re-read.
        limitReconciliationPending = false
        val revision = limitRevision
        var unknownRaced = false
        try {
            val limit = api.getLimit()
            // Only apply the reading if no other update changed the limit meanwhile.
            if (revision == limitRevision) {
                // Bumping the revision makes any read that started earlier see a mismatch and drop
                // its result.
                limitRevision++
                _state.update {
                    it.copy(
                        limit = limit,
                        knownRemaining = limit.remaining,
                        limitError = null,
                    )
                }
            } else if (_state.value.limit == null && _state.value.knownRemaining != null) {
                // A delta raced this read while the absolute limit is
                // unknown; reconcile after this read has finished.
                unknownRaced = true
            }
        } catch (error: AppError) {
            // A newer update changed the limit during this read. The failure only records the
            // endpoint wait and never replaces the newer state with an error.
            if (revision != limitRevision) {
                limitRetryGate.recordEndpointWait(error)
            } else {
                limitRetryGate.record(error)
                // Offline failures stay silent unless the caller asked for them.
                if (reportOffline || error !is AppError.Offline) {
                    _state.update {
                        it.copy(limitError = error.presentation)
                    }
                }
            }
        } finally {
            limitReadPending = false
        }
        // The re-read passes `reconcileUnknown = false`, so an unknown-limit race adds at most one
        // extra read.
        if (
            limitReconciliationPending ||
            (unknownRaced && reconcileUnknown)
        ) refreshLimit(reportOffline, false)
    }

    fun onResumed() {
        // Force-refresh only when we've actually been presented before
        // (`wasPresented`) and no message is being sent.
        if (wasPresented && !_state.value.sending) {
            load()
        } else {
            wasPresented = true
        }
        refreshConsentIfRequired()
        resumeStreams()
    }

    /** Re-read consent when the screen returns to the foreground. */
    private fun refreshConsentIfRequired() {
        if (
            !_state.value.consentRequired ||
            consentReadJob?.isActive == true ||
            !consentReadGate.isReady()
        ) return
        // Captured so a consent change made while the profile loads discards this result.
        val revision = consentRevision
        consentReadJob = viewModelScope.launch {
            try {
                val profile = profileApi.getProfile()
                val consent = profile.assistantConsent
                // A missing consent or one needing renewal leaves `consentRequired` set, and any
                // pending request waits.
                if (
                    consent == null ||
                    consent.needsRenewal ||
                    revision != consentRevision ||
                    !_state.value.consentRequired
                ) return@launch
                when (val pending = pendingConsentRequest) {
                    PendingConsentRequest.Ask -> enableConsentedDraft()
                    is PendingConsentRequest.Retry -> {
                        // Clear the answer's retry cooldown so it can be
                        // retried through the ordinary retry path.
                        retryGates[pending.answerId]?.clear()
                        _state.update { it.copy(retryingId = null, retryErrorId = null, retryError = null) }
                    }
                    null -> Unit
                }
                // The pending request is cleared only after valid consent has been read and acted
                // on.
                pendingConsentRequest = null
                _state.update { it.copy(consentRequired = false) }
            } catch (error: AppError) {
                // Keep this background re-read silent; the failure only
                // feeds the retry gate.
                consentReadGate.record(error)
            }
        }
    }

    /** Resumes watching for answers that are being generated. */
    fun resumeStreams() {
        watchGenerating(null)
    }
}
