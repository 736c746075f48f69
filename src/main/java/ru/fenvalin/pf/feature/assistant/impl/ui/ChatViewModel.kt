package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.SseReopenState
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes

class ChatViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val api: AssistantApi,
    private val tracker: Tracker,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
    private val profileApi: ProfileApi,
) : ViewModel() {

    private var acceptanceRevision: Long = 0
    private var blockedAskText: String? = null
    private var consentReadJob: Job? = null
    private var consentRevision: Long = 0
    private var historyReadPending: Boolean = false
    private var historyReadRevision: Long = 0
    private var limitReadPending: Boolean = false
    private var limitReconciliationPending: Boolean = false
    private var limitRevision: Long = 0
    private var pendingConsentRequest: PendingConsentRequest? = null
    private var pendingKey: IdempotencyKey? = null
    private var replacementRevision: Long = 0
    private var streamErrorAnswerId: String? = null
    private var wasPresented: Boolean = false

    /**
     * The transfer mode resolved from the route argument; an unknown or absent value falls
     * back to [TransferMode.WITH]. Fixed for the lifetime of the ViewModel.
     */
    private val transferMode: TransferMode =
        TransferMode.entries.firstOrNull { it.code == savedState.toRoute<AssistantRoutes.Chat>().transferMode }
            ?: TransferMode.WITH

    private val limitRetryGate = RequestRetryGate(elapsedClock)

    internal val _state = MutableStateFlow(ChatUiState())

    private val askGate = RequestRetryGate(elapsedClock)
    private val loadGate = RequestRetryGate(elapsedClock)
    private val olderGate = RequestRetryGate(elapsedClock)
    private val consentReadGate = RequestRetryGate(elapsedClock)
    /**
     * Iterates in insertion order.
     */
    private val retryGates: MutableMap<String, RequestRetryGate> = LinkedHashMap()

    // Mirror each gate's readiness into the UI state.
    init {
        // The gates and _state collected here are declared above this block; moving them below
        // would leave them unset when these collectors start.
        viewModelScope.launch {
            askGate.readiness.collect { ready -> _state.update { it.copy(askReady = ready) } }
        }
        viewModelScope.launch {
            limitRetryGate.readiness.collect { ready -> _state.update { it.copy(limitReady = ready) } }
        }
        viewModelScope.launch {
            loadGate.readiness.collect { ready -> _state.update { it.copy(loadReady = ready) } }
        }
        viewModelScope.launch {
            olderGate.readiness.collect { ready -> _state.update { it.copy(olderReady = ready) } }
        }
    }

    val state: StateFlow<ChatUiState> = _state

    private val reopenStates = HashMap<String, SseReopenState>()
    private val streams = HashMap<String, Job>()
    private val pendingTerminals = HashMap<String, PendingTerminal>()
    private val retryKeys = HashMap<String, IdempotencyKey>()
    private val acceptedMessageRevisions = HashMap<String, Long>()
    private val retrying = HashSet<String>()

    /**
     * This block must stay below every property declaration, because load() runs here and
     * properties declared later are still unset while an init block runs.
     */
    init {
        tracker.track(Events.ASSISTANT_OPENED)
        // Restore the unsent message text kept across process death.
        pending?.let { (text, _) -> _state.update { it.copy(input = text) } }
        load()
    }

    /** The unsent message text and its idempotency key, persisted in [savedState]. */
    private var pending: Pair<String, IdempotencyKey>?
        get() {
            val text = savedState.get<String>(KEY_PENDING_TEXT) ?: return null
            val key = savedState.get<String>(KEY_PENDING_KEY) ?: return null
            // Reuses the in-memory key object while its value still matches the saved one, and
            // rebuilds it from the saved string after process death, so a resend keeps the same
            // idempotency key.
            return text to (pendingKey?.takeIf { it.value == key } ?: IdempotencyKey(key))
        }
        set(value) {
            // Assigning null clears the in-memory key and both saved entries together.
            pendingKey = value?.second
            savedState[KEY_PENDING_TEXT] = value?.first
            savedState[KEY_PENDING_KEY] = value?.second?.value
        }

    fun load() {
        // Skips while a pull-to-refresh is running or the load gate is still holding off a retry.
        if (!_state.value.refreshing && loadGate.isReady()) {
            reload(null)
        }
    }

    fun refresh() {
        // Does nothing while a history read is already in flight or a refresh is showing.
        if (historyReadPending || _state.value.refreshing) return
        if (loadGate.isReady()) {
            _state.update { it.copy(refreshing = true) }
            reload(null, true)
        } else if (!limitReadPending && limitRetryGate.isReady()) {
            // History cannot be reloaded yet; refresh only the limit.
            _state.update { it.copy(refreshing = true) }
            viewModelScope.launch {
                try {
                    refreshLimit(true)
                } finally {
                    _state.update { it.copy(refreshing = false) }
                }
            }
        }
    }

    private fun updateHistoryState(transform: (ChatUiState) -> ChatUiState) {
        // Captured before the transform so a changed oldest item can be detected afterwards.
        val boundary = _state.value.items.firstOrNull()?.id
        _state.update(transform)
        // The oldest loaded item changed, so an earlier refusal to page older no longer applies.
        if (boundary != _state.value.items.firstOrNull()?.id) {
            olderGate.clearOriginalRefusal()
            _state.update { it.copy(olderError = null, olderRetryAt = null) }
        }
    }

    companion object {
        private const val IN_PROGRESS_RETRIES = 3
        private const val KEY_PENDING_KEY = "chat.pending.key"
        private const val KEY_PENDING_TEXT = "chat.pending.text"
        private const val MAX_LENGTH = 2000
        private const val PAGE = 20
    }
}
