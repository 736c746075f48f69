/*
 * Backs the assistant chat screen: it reads history pages, sends questions under idempotency keys,
 * retries failed answers, follows answer event streams, and keeps the usage limit and consent
 * state in one ChatUiState flow. A question or retry first goes through whileInProgress, then
 * inserts a GENERATING answer that watch follows. Each stream event is folded into the matching
 * item by applyEvent, and a stream failure ends in a history reload. Many requests run at once in
 * viewModelScope, so counters such as historyReadRevision, replacementRevision, acceptanceRevision
 * and limitRevision are captured before a suspension and compared after it to drop stale results.
 * RequestRetryGate instances throttle each kind of request, and most of their readiness flags are
 * mirrored into the UI state.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.SseReopenState
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.Message
import ru.fenvalin.pf.core.api.model.MessageRole
import ru.fenvalin.pf.core.api.model.RetryAnswerRequest
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.api.model.answerRetryable
import ru.fenvalin.pf.core.api.reopeningStream
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes

/**
 * One instance per Hilt singleton component, so these three mutable fields are shared by every
 * injector and outlive any single ChatViewModel.
 */
@Singleton
internal class ChatScreenShellState @Inject constructor() {
    var showAttachments = false
    var skipStreamQuestionId: String? = null
    var activeStreamQuestionId: String? = null
}

/**
 * Most state changes happen inside viewModelScope coroutines, which resume on the main dispatcher;
 * the plain vars and hash maps below are updated between suspension points rather than under
 * locks.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    internal val api: AssistantApi,
    private val tracker: Tracker,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
    private val profileApi: ProfileApi,
) : ViewModel() {

    /**
     * Incremented once per question accepted by send; reload compares it with
     * acceptedMessageRevisions to keep items accepted during a read, and PendingTerminal captures
     * it so watch can tell whether a stream still belongs to the current command.
     */
    private var acceptanceRevision: Long = 0
    /**
     * Trimmed text whose last send failed with requestRetryable == false; send refuses exactly
     * this text until a real edit in setDraft, consent or startNewRequest clears it.
     */
    private var blockedAskText: String? = null
    /**
     * Guards against a second concurrent profile read; refreshConsentIfRequired returns while this
     * job is active.
     */
    private var consentReadJob: Job? = null
    /**
     * Bumped whenever the server demands consent, so a profile read started before that demand is
     * ignored when it completes.
     */
    private var consentRevision: Long = 0
    /**
     * True from the start of reload until the latest read's finally block; refresh returns early
     * while it is set.
     */
    private var historyReadPending: Boolean = false
    /**
     * Each reload increments this, and only the read whose snapshot still matches may apply
     * results or clear the pending and refreshing flags.
     */
    private var historyReadRevision: Long = 0
    /**
     * Allows only one getLimit call at a time; applyEvent also reads it to decide whether a
     * running read must be repeated.
     */
    private var limitReadPending: Boolean = false
    /**
     * Set by applyEvent when a terminal event arrives during or instead of a trustworthy limit
     * read; refreshLimit then re-reads once the current read ends.
     */
    private var limitReconciliationPending: Boolean = false
    /**
     * Bumped by every local change to the limit (send, retry, terminal events, LIMIT_EXCEEDED,
     * applied reads); a getLimit result is applied only if this value did not move while it was in
     * flight.
     */
    private var limitRevision: Long = 0
    /**
     * Records which operation, a new ask or the retry of one answer, is waiting for the user's
     * consent.
     */
    private var pendingConsentRequest: PendingConsentRequest? = null
    /**
     * Caches the key object last stored through pending, so the getter returns that same instance
     * when the saved string matches instead of one rebuilt from the string.
     */
    private var pendingKey: IdempotencyKey? = null
    /**
     * Bumped when a retry swaps an answer for a new id; a reload that started before the bump
     * discards its page and reads again.
     */
    private var replacementRevision: Long = 0
    /**
     * Id of the answer whose stream failure set streamErrorPresentation; watch clears that error
     * only for this owner, or for a current command once the owner has retired.
     */
    private var streamErrorAnswerId: String? = null
    /**
     * Stays false until the first onResumed, so that first resume does not reload on top of the
     * load started in init.
     */
    private var wasPresented: Boolean = false
    private var nextId = 0

    /**
     * The transfer mode resolved from the route argument; an unknown or absent value falls
     * back to [TransferMode.WITH]. Fixed for the lifetime of the ViewModel.
     */
    internal val transferMode: TransferMode =
        TransferMode.entries.firstOrNull { it.code == savedState.toRoute<AssistantRoutes.Chat>().transferMode }
            ?: TransferMode.WITH

    /**
     * Each gate records failures for one kind of request, and isReady() is checked before that
     * request is issued again.
     */
    private val limitRetryGate = RequestRetryGate(elapsedClock)

    /**
     * The single mutable source of UI state, internal so that helpers in this module can update
     * it.
     */
    internal val _state = MutableStateFlow(ChatUiState())

    private val askGate = RequestRetryGate(elapsedClock)
    private val loadGate = RequestRetryGate(elapsedClock)
    private val olderGate = RequestRetryGate(elapsedClock)
    private val consentReadGate = RequestRetryGate(elapsedClock)
    /**
     * Per-answer retry gates, created lazily in retry and kept for the ViewModel's lifetime.
     */
    private val retryGates: MutableMap<String, RequestRetryGate> = LinkedHashMap()

    // Mirror each gate's readiness into the UI state.
    init {
        // These collectors live as long as viewModelScope; consentReadGate and the per-answer
        // retry gates are not mirrored here.
        viewModelScope.launch {
            askGate.readiness.collect { ready -> _state.update { it.copy(askRetryReady = ready) } }
        }
        viewModelScope.launch {
            limitRetryGate.readiness.collect { ready -> _state.update { it.copy(limitRetryReady = ready) } }
        }
        viewModelScope.launch {
            loadGate.readiness.collect { ready -> _state.update { it.copy(loadRetryReady = ready) } }
        }
        viewModelScope.launch {
            olderGate.readiness.collect { ready -> _state.update { it.copy(olderRetryReady = ready) } }
        }
    }

    /**
     * Read-only view of the same flow for the UI.
     */
    val state: StateFlow<ChatUiState> = _state

    /**
     * Per-answer SseReopenState kept across watch calls, so pausing and resuming a stream reuses
     * its reopen state.
     */
    private val reopenStates = HashMap<String, SseReopenState>()
    /**
     * The live collection job per answer id; watch skips an id whose job is active, and
     * pauseStreams cancels them all.
     */
    private val streams = HashMap<String, Job>()
    /**
     * Answers still owed a terminal event, each with the revisions captured when watch first
     * started; applyEvent removes an entry on Done or Error, and watchGenerating re-watches listed
     * ids even if they no longer show GENERATING.
     */
    private val pendingTerminals = HashMap<String, PendingTerminal>()
    /**
     * Idempotency key per answer retry, reused across attempts until a retry succeeds,
     * RETRY_NOT_ALLOWED arrives, or startNewRequest starts over.
     */
    private val retryKeys = HashMap<String, IdempotencyKey>()
    /**
     * The acceptanceRevision at which send accepted each question and answer id; entries are never
     * removed.
     */
    private val acceptedMessageRevisions = HashMap<String, Long>()
    /**
     * Answer ids with a retry request in flight; add() returning false stops a duplicate retry.
     */
    private val retrying = HashSet<String>()

    /**
     * Kotlin runs initializers and init blocks in declaration order, so placing this block below
     * the maps above ensures they exist before load() can reach watch().
     */
    init {
        tracker.track(Events.ASSISTANT_OPENED)
        // Restore the unsent message text kept across process death.
        pending?.let { (text, _) -> _state.update { it.copy(draft = text) } }
        // The first read is non-quiet and items are still empty, so the loading spinner shows and
        // the limit is read afterwards.
        load()
    }

    /** The unsent message text and its idempotency key, persisted in [savedState]. */
    private var pending: Pair<String, IdempotencyKey>?
        get() {
            // Both saved entries must be present; if either is missing the getter returns null.
            val text = savedState.get<String>(KEY_PENDING_TEXT) ?: return null
            val key = savedState.get<String>(KEY_PENDING_KEY) ?: return null
            // After process death pendingKey is null, so a new IdempotencyKey is built from the
            // saved string.
            return text to (pendingKey?.takeIf { it.value == key } ?: IdempotencyKey(key))
        }
        set(value) {
            // Setting null stores null under both keys, so the getter then returns null.
            pendingKey = value?.second
            savedState[KEY_PENDING_TEXT] = value?.first
            savedState[KEY_PENDING_KEY] = value?.second?.value
        }

    /**
     * Skipped while a pull-to-refresh is running or the load gate is cooling down; otherwise a
     * non-quiet reload starts.
     */
    fun load() {
        if (!_state.value.refreshing && loadGate.isReady()) {
            reload(null)
        }
    }

    /**
     * Prefers a quiet history reload; if the load gate is not ready it falls back to a limit-only
     * read, and if that gate is not ready either, nothing happens and refreshing stays false.
     */
    fun refresh() {
        if (historyReadPending || _state.value.refreshing) return
        if (loadGate.isReady()) {
            _state.update { it.copy(refreshing = true) }
            // The quiet reload reads the limit and resets refreshing in its own finally block.
            reload(null, true)
        } else if (!limitReadPending && limitRetryGate.isReady()) {
            // History cannot be reloaded yet; refresh only the limit.
            _state.update { it.copy(refreshing = true) }
            // The finally resets refreshing even when refreshLimit is cancelled or throws.
            viewModelScope.launch {
                try {
                    refreshLimit(true)
                } finally {
                    _state.update { it.copy(refreshing = false) }
                }
            }
        }
    }

    /**
     * Item changes go through here so the oldest-id check runs; for example, when loadOlder
     * prepends a page the first id changes from the old oldest item to a new one, so the stale
     * older-page error is dropped.
     */
    private fun updateHistoryState(transform: (ChatUiState) -> ChatUiState) {
        val boundary = _state.value.items.firstOrNull()?.id
        _state.update(transform)
        // The oldest loaded item changed, so an earlier refusal to page older no longer applies.
        if (boundary != _state.value.items.firstOrNull()?.id) {
            olderGate.clearOriginalRefusal()
            _state.update { it.copy(olderErrorPresentation = null, olderRetryable = null) }
        }
    }


    /**
     * skipStream names an answer not to re-watch after the read; quiet keeps the spinner and
     * offline flag unchanged and moves the limit read into the finally block with reportOffline
     * set.
     */
    private fun reload(skipStream: String?, quiet: Boolean = false) {
        if (!loadGate.isReady()) return
        // Bumping the revision makes any earlier read still in flight find a mismatch and discard
        // its result.
        historyReadPending = true
        historyReadRevision++
        val readRevision = historyReadRevision
        viewModelScope.launch {
            // Индикатор загрузки показываем только для пустого чата и не в тихом режиме.
            _state.update {
                it.copy(
                    loading = !quiet && it.items.isEmpty(),
                    loadFailed = false,
                    loadErrorPresentation = null,
                    loadRetryable = null,
                )
            }
            // The local val shadows the field, which is why the field is reached through
            // this@ChatViewModel below; both snapshots are taken before listMessages suspends.
            val replacementRevision = this@ChatViewModel.replacementRevision
            val acceptedRevision = acceptanceRevision
            try {
                // Snapshot of the items before the read, used to detect items that were edited
                // locally while it ran.
                val visibleBeforeRead = _state.value.items
                val result = api.listMessages(PAGE)
                // Уже запущено более новое чтение — этот ответ устарел.
                if (readRevision != historyReadRevision) return@launch
                // История заменялась во время чтения — перечитываем заново.
                if (replacementRevision != this@ChatViewModel.replacementRevision) {
                    _state.update { it.copy(loading = false) }
                    reload(skipStream, quiet)
                    return@launch
                }
                // Messages with an UNKNOWN role are dropped, and duplicate ids keep their first
                // copy.
                val loaded = result.messages.mapNotNull { message -> toItem(message) }.distinctById()
                updateHistoryState { current ->
                    val beforeById = visibleBeforeRead.associateBy { it.id }
                    val currentById = current.items.associateBy { it.id }
                    // Свежая страница заменяет хвост списка начиная с её первого сообщения.
                    val firstFresh = loaded.firstOrNull()
                    // Example: current items [q1, a1, q2, a2] and page [q2, a2', q3]; q2 sits at
                    // index 2, so older is [q1, a1] and the page replaces everything from q2 on.
                    val overlap = if (firstFresh != null) {
                        current.items.indexOfFirst { it.id == firstFresh.id }
                    } else {
                        -1
                    }
                    // A page whose first id is not on screen discards all current items; an empty
                    // page keeps them all as the older part.
                    val older = when {
                        overlap >= 0 -> current.items.take(overlap)
                        firstFresh != null -> emptyList()
                        else -> current.items
                    }
                    // Элементы, изменённые локально во время чтения, сохраняем.
                    val fresh = loaded.map { item ->
                        currentById[item.id]?.takeIf { it != beforeById[item.id] } ?: item
                    }
                    // Сообщения, принятые во время чтения и ещё не пришедшие с сервера.
                    val acceptedDuringRead = current.items.filter {
                        (acceptedMessageRevisions[it.id] ?: 0L) > acceptedRevision &&
                            !beforeById.containsKey(it.id) &&
                            loaded.none { freshItem -> freshItem.id == it.id }
                    }
                    // distinctById keeps the first copy, so when an id occurs twice the older part
                    // wins over the page.
                    val merged = (older + fresh + acceptedDuringRead).distinctById()
                    // Восстановление ответа оставляем, только если ответ всё ещё упал и его можно повторить.
                    val recovery = current.recovery?.let { candidate ->
                        if (candidate.target == ChatRecoveryTarget.ASK) {
                            // An ASK recovery refers to the unsent draft, not to a history item,
                            // so it is kept unchanged.
                            candidate
                        } else {
                            // A non-ASK recovery survives only if the freshly loaded page still
                            // shows that answer as failed and retryable. It is then marked history-checked.
                            candidate.copy(historyChecked = true).takeIf {
                                // If the answer is not on this page, the recovery is dropped even
                                // when the answer still sits among the kept older items.
                                loaded.filterIsInstance<ChatItem.Answer>().any { answer ->
                                    answer.id == candidate.answerId &&
                                        answer.status == AnswerStatus.FAILED &&
                                        answer.retryable
                                }
                            }
                        }
                    }
                    // The server's hasOlder applies only when no older local items were kept;
                    // otherwise the kept prefix keeps its own flag.
                    current.copy(
                        loading = false,
                        items = merged,
                        hasOlder = if (older.isNotEmpty()) current.hasOlder else result.hasOlder,
                        offline = false,
                        recovery = recovery,
                    )
                }
                // A quiet reload reads the limit in finally instead, with offline errors reported.
                if (!quiet) refreshLimit()
                // Skipping skipStream keeps a failed stream from being restarted by its own
                // reload; the reload then re-watches the remaining answers.
                watchGenerating(skipStream)
            } catch (e: AppError) {
                // A failure from a superseded read is dropped without touching the gate.
                if (readRevision != historyReadRevision) return@launch
                loadGate.record(e)
                // When an answer was replaced during the read, the read is repeated at once if the
                // gate still allows it.
                if (replacementRevision != this@ChatViewModel.replacementRevision && loadGate.isReady()) {
                    _state.update { it.copy(loading = false) }
                    reload(skipStream, quiet)
                    return@launch
                }
                // Оффлайн в обычном режиме показываем флагом, а не ошибкой.
                _state.update {
                    // loadFailed is set only when nothing is shown, so items already loaded stay
                    // visible after an error.
                    it.copy(
                        loading = false,
                        loadFailed = it.items.isEmpty(),
                        offline = if (quiet) it.offline else e is AppError.Offline,
                        loadErrorPresentation = if (e is AppError.Offline && !quiet) null else e.presentation,
                        loadRetryable = e.requestRetryable,
                    )
                }
            } finally {
                // finally also runs on cancellation; only the latest read may read the limit and
                // clear the flags.
                if (readRevision == historyReadRevision) {
                    if (quiet) refreshLimit(true)
                    // refreshLimit мог приостановиться — ревизию проверяем повторно.
                    if (readRevision == historyReadRevision) {
                        historyReadPending = false
                        _state.update { it.copy(refreshing = false) }
                    }
                }
            }
        }
    }

    /** Load older history with cursor pagination. */
    fun loadOlder() {
        // The current first item id is the cursor; paging needs hasOlder and no page already in
        // flight.
        if (!olderGate.isReady()) return
        val s = _state.value
        val oldest = s.items.firstOrNull() ?: return
        if (!s.hasOlder || s.loadingOlder) return
        viewModelScope.launch {
            _state.update {
                it.copy(loadingOlder = true, olderErrorPresentation = null, olderRetryable = null)
            }
            try {
                val older = api.listMessages(limit = PAGE, before = oldest.id)
                // Stale-drop: the chat may have been reset while the
                // pagination request was running. A late `list` response
                // must not be merged into the new state.
                if (_state.value.items.firstOrNull()?.id != oldest.id) {
                    _state.update { it.copy(loadingOlder = false) }
                    return@launch
                }
                // Prepending the page changes the oldest id, so updateHistoryState also clears the
                // older-page error.
                updateHistoryState { st ->
                    st.copy(
                        items = (older.messages.mapNotNull(::toItem) + st.items).distinctById(),
                        hasOlder = older.hasOlder,
                        loadingOlder = false,
                    )
                }
            } catch (e: AppError) {
                // When the list was reset meanwhile, the failure goes to recordEndpointWait
                // instead of record and no error is shown.
                if (_state.value.items.firstOrNull()?.id != oldest.id) {
                    olderGate.recordEndpointWait(e)
                    _state.update { it.copy(loadingOlder = false) }
                    return@launch
                }
                olderGate.record(e)
                _state.update {
                    it.copy(
                        loadingOlder = false,
                        olderErrorPresentation = e.presentation,
                        olderRetryable = e.requestRetryable,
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
        // Only one read at a time; a call made while a read runs returns at once, and applyEvent
        // relies on limitReconciliationPending to have it repeated.
        if (
            limitReadPending ||
            !limitRetryGate.isReady()
        ) return
        limitReadPending = true
        // Reset at the start, so only terminal events arriving during this read request another
        // read.
        limitReconciliationPending = false
        // The revision captured before suspending; the result is applied only if no local change
        // moved it meanwhile.
        val revision = limitRevision
        var unknownRaced = false
        try {
            val limit = api.getLimit()
            // Only apply the reading if no other update changed the limit meanwhile.
            if (revision == limitRevision) {
                // The bump makes the quotaRevision stored in pendingTerminals stale. Example:
                // watch stored 4, this read moves the revision to 5, and a later Done sees 4 ≠ 5,
                // skips its remainingLimit and schedules another getLimit.
                limitRevision++
                _state.update {
                    it.copy(
                        limit = limit,
                        knownRemaining = limit.remaining,
                        limitErrorPresentation = null,
                    )
                }
            } else if (_state.value.limit == null && _state.value.knownRemaining != null) {
                // A delta raced this read while the absolute limit is
                // unknown; reconcile after this read has finished.
                unknownRaced = true
            }
        } catch (error: AppError) {
            // A failure that lost the race to a local limit change goes to recordEndpointWait
            // instead of record and shows nothing.
            if (revision != limitRevision) {
                limitRetryGate.recordEndpointWait(error)
            } else {
                limitRetryGate.record(error)
                // Offline failures are shown only when reportOffline is set; other failures are
                // always shown.
                if (reportOffline || error !is AppError.Offline) {
                    _state.update {
                        it.copy(limitErrorPresentation = error.presentation)
                    }
                }
            }
        } finally {
            // Cleared in finally, so a cancelled or failed read never leaves later reads blocked.
            limitReadPending = false
        }
        // The repeat passes reconcileUnknown = false, so an unknown-limit race causes at most one
        // extra read, although new terminal events can still set limitReconciliationPending and
        // cause more.
        if (
            limitReconciliationPending ||
            (unknownRaced && reconcileUnknown)
        ) refreshLimit(reportOffline, false)
    }

    /**
     * init already started a load, so the first resume only marks the screen as presented; later
     * resumes reload unless a send is in flight.
     */
    fun onResumed() {
        // Force-refresh only when we've actually been presented before
        // (`wasPresented`) and no message is being sent.
        if (wasPresented && !_state.value.sending) {
            load()
        } else {
            wasPresented = true
        }
        refreshConsentIfRequired()
        // Streams paused in pauseStreams are restarted here; watch ignores answers whose job is
        // still active.
        resumeStreams()
    }

    /** Re-read consent when the screen returns to the foreground. */
    private fun refreshConsentIfRequired() {
        // Runs only while consent is required, no profile read is running, and the consent gate is
        // ready.
        if (
            !_state.value.consentRequired ||
            consentReadJob?.isActive == true ||
            !consentReadGate.isReady()
        ) return
        // Compared after the profile read, so a consent demand raised during the read wins over
        // this result.
        val revision = consentRevision
        consentReadJob = viewModelScope.launch {
            try {
                val profile = profileApi.getProfile()
                val consent = profile.assistantConsent
                // The result is ignored when consent is absent or needs renewal, a newer demand
                // arrived, or consent was already cleared, for example by onConsentGranted.
                if (
                    consent == null ||
                    consent.needsRenewal ||
                    revision != consentRevision ||
                    !_state.value.consentRequired
                ) return@launch
                // Only unblocks the waiting operation; neither the question nor the retry is sent
                // again automatically.
                when (val pending = pendingConsentRequest) {
                    PendingConsentRequest.Ask -> enableConsentedDraft()
                    is PendingConsentRequest.Retry -> {
                        // Clear the answer's retry cooldown so it can be
                        // retried through the ordinary retry path.
                        retryGates[pending.answerId]?.clear()
                        _state.update { it.copy(blockedRetryAnswerId = null, failedRetryAnswerId = null, errorPresentation = null) }
                    }
                    null -> Unit
                }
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
        // Passing null means every generating or still-owed answer is watched.
        watchGenerating(null)
    }

    /** Подписывается на все ответы, которые ещё генерируются или ждут финального статуса, кроме [skip]. */
    private fun watchGenerating(skip: String?) {
        // watch returns early for an id with an active job, so calling this again does not open
        // duplicate streams.
        _state.value.items
            .filterIsInstance<ChatItem.Answer>()
            .filter { (it.status == AnswerStatus.GENERATING || pendingTerminals.containsKey(it.id)) && it.id != skip }
            .forEach { watch(it.id) }
    }

    fun pauseStreams() {
        // Iterates a copy so the map can be cleared at once; pendingTerminals and reopenStates are
        // kept, so resumeStreams can pick the same answers up again.
        streams.values.toList().forEach { it.cancel() }
        streams.clear()
    }

    fun setDraft(text: String) {
        // Input beyond MAX_LENGTH characters is cut off, not rejected.
        val limited = text.take(MAX_LENGTH)
        if (limited == _state.value.draft) return
        if (limited.trim() == _state.value.draft.trim()) {
            // Изменились только пробелы по краям: состояние отправки не сбрасывается.
            _state.update { current ->
                current.copy(draft = limited)
            }
            return
        }
        // A real edit drops the blocked text and the persisted pending text and key, so the next
        // send uses a fresh key, and it also clears the ask gate's cooldown.
        blockedAskText = null
        pending = null
        askGate.clear()
        _state.update { current ->
            current.copy(
                draft = limited,
                sendFailed = false,
                errorPresentation = null,
                requestRetryable = null,
                askBlocked = false,
            )
        }
    }

    fun appendVoiceText(text: String) {
        // Example: draft "hello" and recognized " world " give "hello world"; draft "hello " gives
        // the same result without a second space.
        val recognized = text.trim()
        if (recognized.isEmpty()) return
        val current = _state.value.draft
        val separator = if (current.isEmpty() || current.last().isWhitespace()) "" else " "
        setDraft(current + separator + recognized)
    }

    /** Отправляет текущий черновик как вопрос ассистенту. */
    fun send() {
        // Guards: the gate must be ready, consent must not be required, and the trimmed text must
        // be non-empty, not blocked, and no send or generation may be running.
        val text = _state.value.draft.trim()
        if (!askGate.isReady() || _state.value.consentRequired) return
        if (text.isEmpty() || _state.value.sending || _state.value.generating || blockedAskText == text) return
        // Повторная отправка того же текста переиспользует ключ идемпотентности.
        val recoverable = pending?.takeIf { it.first == text }
        // A new key is created only when no pending text matches the trimmed draft.
        val key = recoverable?.second ?: IdempotencyKey.random(elapsedClock)
        // Persisted before the request so that text and key survive process death.
        pending = text to key
        val window = key.replayWindow
        // A key without a replay window, or with a closed one, is never sent; ASK recovery is
        // entered instead, which reloads history.
        if (window == null || !window.isOpen(elapsedClock)) {
            requireRecovery(ChatRecovery(ChatRecoveryTarget.ASK))
            return
        }
        _state.update { current ->
            current.copy(
                draft = text,
                sending = true,
                sendFailed = false,
                errorPresentation = null,
                requestRetryable = null
            )
        }
        viewModelScope.launch {
            try {
                // InProgress responses are repeated inside whileInProgress; any other AppError
                // lands in the catch below.
                val result = whileInProgress(key, ChatViewModelSendRequest(this@ChatViewModel, key, text))
                pending = null
                tracker.track(Events.ASSISTANT_QUESTION_SENT)
                // Falls back to the locally typed text when the server returns no question text.
                val questionText = result.question.text ?: text
                val question = ChatItem.Question(
                    result.question.id,
                    result.question.createdAt,
                    questionText
                )
                // The placeholder answer takes the question's createdAt and starts as GENERATING
                // until its stream reports otherwise.
                val answer = ChatItem.Answer(
                    result.answerId,
                    result.question.createdAt,
                    AnswerStatus.GENERATING
                )
                // Both ids get the same revision, so a reload already in flight keeps them even
                // though its page lacks them.
                val revision = ++acceptanceRevision
                acceptedMessageRevisions[question.id] = revision
                acceptedMessageRevisions[answer.id] = revision
                // Makes a getLimit still in flight discard its result, so the remaining count from
                // this response is not overwritten.
                limitRevision++
                updateHistoryState { current ->
                    val shouldClearDraft = current.draft.trim() == text
                    val updatedItems = (current.items + question + answer).distinctById()
                    // The draft is cleared only if the user has not typed something else in the
                    // meantime.
                    current.copy(
                        draft = if (shouldClearDraft) "" else current.draft,
                        sending = false,
                        items = updatedItems,
                        limit = current.limit?.copy(remaining = result.remainingLimit),
                        knownRemaining = result.remainingLimit,
                        offline = false
                    )
                }
                // Starts following the new answer's events at once.
                watch(result.answerId)
            } catch (err: AppError) {
                // If the draft changed during the request, the failure is dropped silently and the
                // gate records nothing.
                if (_state.value.draft.trim() != text) {
                    _state.update { current ->
                        current.copy(sending = false)
                    }
                    return@launch
                }
                askGate.record(err)
                // A non-retryable failure blocks exactly this text until the draft is edited.
                if (err.requestRetryable == false) blockedAskText = text
                val presentation = err.presentation
                _state.update { current ->
                    current.copy(
                        sending = false,
                        errorPresentation = presentation.takeUnless { err is AppError.Offline },
                        requestRetryable = err.requestRetryable,
                        askBlocked = err.requestRetryable == false
                    )
                }
                // RESULT_EVENT-context errors are excluded from the consent and limit branches
                // below.
                if (err is AppError.Api &&
                    err.response?.context != ErrorContext.RESULT_EVENT &&
                    err.code == "CONSENT_REQUIRED"
                ) {
                    consentRevision++
                    pendingConsentRequest = PendingConsentRequest.Ask
                    _state.update { current ->
                        current.copy(
                            event = ChatEvent.OPEN_CONSENT,
                            askBlocked = true,
                            consentRequired = true
                        )
                    }
                } else if (err is AppError.Api &&
                    err.response?.context != ErrorContext.RESULT_EVENT &&
                    err.code == "LIMIT_EXCEEDED"
                ) {
                    // Clearing pending makes the next send use a fresh key.
                    pending = null
                    // The bump stops an in-flight getLimit from overwriting the zero set below;
                    // when no limit is known yet, one is built with resetsAt from the error, or
                    // clock.now() if the error lacks it.
                    limitRevision++
                    _state.update { current ->
                        val updatedLimit = current.limit?.copy(
                            remaining = 0
                        ) ?: AssistantLimit(
                            0,
                            5,
                            err.resetsAt ?: clock.now()
                        )
                        current.copy(limit = updatedLimit, knownRemaining = 0)
                    }
                } else if (err is AppError.Offline) {
                    _state.update { current ->
                        current.copy(offline = true)
                    }
                } else {
                    _state.update { current ->
                        current.copy(sendFailed = true)
                    }
                }
            }
        }
    }

    // Repeats the request while the server reports it as still in progress and the
    // key's replay window stays open; the last attempt runs without this handling.
    private suspend fun <T> whileInProgress(
        key: IdempotencyKey,
        request: suspend () -> T,
    ): T {
        // Example: retryAfterSeconds absent waits 2 s and 0 is raised to 1 s; with
        // IN_PROGRESS_RETRY_ATTEMPTS = 3 the request runs at most four times, and a fourth
        // InProgress is rethrown.
        var attempts = 0
        while (true) {
            try {
                return request()
            } catch (throwable: AppError.InProgress) {
                if (
                    throwable.requestRetryable == false ||
                    key.replayWindow?.isOpen(elapsedClock) != true ||
                    attempts >= IN_PROGRESS_RETRY_ATTEMPTS
                ) {
                    throw throwable
                }
                attempts++
                delay((throwable.retryAfterSeconds ?: 2).coerceAtLeast(1) * 1_000L)
                // The window is checked again after the wait because it can close while sleeping;
                // errors other than InProgress propagate at once.
                if (key.replayWindow?.isOpen(elapsedClock) != true) throw throwable
            }
        }
    }

    fun retryAfterFailure() {
        if (!askGate.isReady()) return
        _state.update { state ->
            state.copy(
                sendFailed = false,
            )
        }
        // History is reloaded only for an empty chat that is not already loading.
        if (_state.value.items.isEmpty() && !_state.value.loading) load()
        resumeStreams()
        // When the draft differs from the saved text, setDraft clears pending and send uses a new
        // key; when it only differs by edge spaces, pending and its key survive and are reused.
        pending?.first?.let { text ->
            setDraft(text)
            send()
        }
    }

    fun openConsent() {
        if (_state.value.consentRequired) _state.update { it.copy(event = ChatEvent.OPEN_CONSENT) }
    }

    fun onConsentGranted() {
        // Both values are captured before the consent fields are cleared.
        val operation = pendingConsentRequest
        val pending = this.pending
        pendingConsentRequest = null
        _state.update { it.copy(consentRequired = false) }
        when (operation) {
            is PendingConsentRequest.Retry -> {
                val answerId = operation.answerId
                val key = retryKeys[answerId]
                tracker.track(Events.ASSISTANT_CONSENT_GRANTED)
                // A retry whose key is missing or whose window has closed becomes a RETRY_ANSWER
                // recovery instead of a request.
                if (key?.replayWindow?.isOpen(elapsedClock) != true) {
                    requireRecovery(
                        ChatRecovery(ChatRecoveryTarget.RETRY_ANSWER, answerId = answerId),
                    )
                } else {
                    retryGates[answerId]?.clear()
                    _state.update { state ->
                        state.copy(
                            errorPresentation = null,
                            blockedRetryAnswerId = null,
                        )
                    }
                    retry(answerId)
                }
                // The retry branch never reaches the pending-ask check below.
                return
            }
            PendingConsentRequest.Ask -> {
                tracker.track(Events.ASSISTANT_CONSENT_GRANTED)
                enableConsentedDraft()
            }
            else -> Unit
        }
        // An ask whose window has closed goes to recovery; one with an open window stays in the
        // draft for the user to send again.
        if (pending == null) return
        val replayWindow = pending.second.replayWindow
        if (replayWindow?.isOpen(elapsedClock) != true) {
            requireRecovery(ChatRecovery(ChatRecoveryTarget.ASK))
            return
        }
    }

    /**
     * Unblocks the draft after consent without sending it.
     */
    private fun enableConsentedDraft() {
        blockedAskText = null
        askGate.clear()
        _state.update { state ->
            state.copy(
                askBlocked = false,
                errorPresentation = null,
            )
        }
    }

    /**
     * askBlocked only turns on here, and an ASK recovery keeps any earlier blockedRetryAnswerId.
     */
    private fun requireRecovery(recovery: ChatRecovery) {
        _state.update {
            it.copy(
                sendFailed = false,
                errorPresentation = null,
                askBlocked = it.askBlocked || recovery.target == ChatRecoveryTarget.ASK,
                blockedRetryAnswerId =
                    recovery.answerId ?: it.blockedRetryAnswerId,
                recovery = recovery,
            )
        }
        // This reload checks non-ASK recoveries against fresh history and marks them
        // historyChecked; if load is skipped, the recovery stays unchecked and startNewRequest
        // ignores it.
        load()
    }

    /**
     * Does nothing without a recovery, or while sending, generating, or with the limit exhausted.
     */
    fun startNewRequest() {
        val recovery = _state.value.recovery ?: return
        when {
            _state.value.sending || _state.value.generating || _state.value.limitExhausted -> return
        }
        when (recovery.target) {
            ChatRecoveryTarget.ASK -> {
                // Requires persisted text; clearing pending before setDraft and send forces a
                // fresh idempotency key.
                val text = pending?.first ?: return
                pending = null
                pendingConsentRequest = null
                blockedAskText = null
                askGate.clear()
                _state.update {
                    it.copy(
                        sendFailed = false,
                        askBlocked = false,
                        recovery = null,
                        errorPresentation = null,
                    )
                }
                setDraft(text)
                send()
            }
            ChatRecoveryTarget.RETRY_ANSWER -> {
                val answerId = recovery.answerId ?: return
                // A retry recovery acts only after a reload confirmed the answer is still failed
                // and retryable.
                if (!recovery.historyChecked) return
                val retryable =
                    _state.value.items.any {
                        it is ChatItem.Answer &&
                            it.id == answerId &&
                            it.status == AnswerStatus.FAILED &&
                            it.retryable
                    }
                if (!retryable) return
                // Dropping the old key makes retry create a new one with a fresh replay window.
                retryKeys.remove(answerId)
                retryGates[answerId]?.clear()
                pendingConsentRequest = null
                _state.update {
                    it.copy(
                        recovery = null,
                        errorPresentation = null,
                        sendFailed = false,
                        blockedRetryAnswerId = null,
                    )
                }
                retry(answerId)
            }
        }
    }

    fun consumeEvent() {
        // One-shot events such as OPEN_CONSENT are cleared once the UI has handled them.
        _state.update { state -> state.copy(event = null) }
    }

    fun retry(answerId: String) {
        // The gate for an answer is created once and reused by every later retry of that answer.
        val retryGate = retryGates.getOrPut(answerId) {
            RequestRetryGate(elapsedClock).also { gate ->
                viewModelScope.launch(block = ChatViewModelRetryGate(gate, this@ChatViewModel, answerId))
            }
        }
        if (!retryGate.isReady()) return
        // Returns early while a retry of the same answer is in flight.
        if (!retrying.add(answerId)) return
        // The same key is reused across attempts, so a repeated request stays idempotent until it
        // succeeds or is dropped.
        val key = retryKeys.getOrPut(answerId) { IdempotencyKey.random(elapsedClock) }
        if (key.replayWindow?.isOpen(elapsedClock) != true) {
            retrying.remove(answerId)
            requireRecovery(ChatRecovery(ChatRecoveryTarget.RETRY_ANSWER, answerId))
            return
        }
        viewModelScope.launch {
            try {
                val response = whileInProgress(key) { api.retry(key, RetryAnswerRequest(answerId)) }
                retryKeys.remove(answerId)
                // The replacement bump makes reads in flight read again, and the limit bump makes
                // an in-flight getLimit yield to the remaining count from this response.
                replacementRevision += 1
                limitRevision += 1
                updateHistoryState { state ->
                    state.copy(
                        items = state.items.map {
                            if (it.id == answerId && it is ChatItem.Answer)
                                // The failed answer is swapped for a new GENERATING item under the
                                // server's new id, keeping its position and createdAt.
                                ChatItem.Answer(response.answerId, it.createdAt, AnswerStatus.GENERATING)
                            else it
                        }.distinctById(),
                        limit = state.limit?.copy(response.remainingLimit),
                        knownRemaining = response.remainingLimit
                    )
                }
                watch(response.answerId)
            } catch (e: AppError) {
                retryGate.record(e)
                _state.update {
                    it.copy(
                        errorPresentation = if (e is AppError.Offline) null else e.presentation,
                        requestRetryable = e.requestRetryable,
                        blockedRetryAnswerId = if (e.requestRetryable == false) answerId else null,
                        failedRetryAnswerId = answerId
                    )
                }
                when {
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "LIMIT_EXCEEDED" -> {
                        limitRevision += 1
                        _state.update { it.copy(limit = it.limit?.copy(0), knownRemaining = 0) }
                    }
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "CONSENT_REQUIRED" -> {
                        consentRevision += 1
                        pendingConsentRequest = PendingConsentRequest.Retry(answerId)
                        _state.update { it.copy(event = ChatEvent.OPEN_CONSENT, consentRequired = true) }
                    }
                    e is AppError.Api && e.response?.context != ErrorContext.RESULT_EVENT && e.code == "RETRY_NOT_ALLOWED" -> {
                        // The server refused the retry, so the key is dropped and history is
                        // reloaded to show the answer's real state.
                        retryKeys.remove(answerId)
                        reload(null)
                    }
                    e is AppError.Offline -> _state.update {
                        it.copy(
                            offline = true
                        )
                    }
                    else -> _state.update {
                        it.copy(
                            sendFailed = true
                        )
                    }
                }
            } finally {
                // Runs on success, failure and cancellation, so the answer can be retried again.
                retrying.remove(answerId)
            }
        }
    }

    private fun watch(answerId: String) {
        // At most one active collection job per answer.
        if (streams[answerId]?.isActive == true) return
        // The snapshot is taken only the first time, so re-watching after a pause keeps the
        // revisions from when the command started.
        val terminalOwner = pendingTerminals.getOrPut(answerId) {
            PendingTerminal(limitRevision, acceptanceRevision, replacementRevision)
        }
        streams[answerId] = viewModelScope.launch {
            // An error is shown by default; a stream from an older command shows its error only if
            // its answer is still GENERATING.
            var ownsStreamError = true
            var recoveryArmed = false
            var reloadAfterError = false
            try {
                // recoverableControl sets recoveryArmed whenever ServiceGate returns a recovery
                // deadline for an error.
                reopeningStream(
                    ChatViewModelTerminalCheck(this@ChatViewModel),
                    reopenState = reopenStates.getOrPut(answerId) { SseReopenState() },
                    clock = elapsedClock,
                    recoverableControl = { error: AppError ->
                        ServiceGate.recoveryDeadline(error, elapsedClock)?.also { recoveryArmed = true }
                    },
                ) {
                    api.streamAnswer(answerId)
                }
                    .collect(ChatViewModelEventCollector(this@ChatViewModel, answerId))
                // Ошибку потока снимает её владелец либо текущий запрос, если владелец уже неактивен.
                val errorOwner = streamErrorAnswerId
                // The owner counts as retired when it has no active job, no owed terminal and no
                // GENERATING item; a current command may then clear the leftover stream error.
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
                if (errorOwner == answerId || (errorOwnerRetired && isCurrentCommand(terminalOwner))) {
                    streamErrorAnswerId = null
                    _state.update { it.copy(streamErrorPresentation = null, streamRetryable = null) }
                }
            } catch (error: AppError) {
                if (!isCurrentCommand(terminalOwner)) {
                    ownsStreamError = _state.value.items.any {
                        it is ChatItem.Answer &&
                            it.id == answerId &&
                            it.status == AnswerStatus.GENERATING
                    }
                }
                // Unless recovery was armed, the owed terminal is dropped, so watchGenerating will
                // not re-watch an answer that no longer shows GENERATING.
                if (!recoveryArmed) pendingTerminals.remove(answerId)
                if (ownsStreamError) {
                    streamErrorAnswerId = answerId
                    _state.update {
                        it.copy(
                            streamErrorPresentation = error.presentation.takeIf { error !is AppError.Offline },
                            streamRetryable = error.requestRetryable,
                        )
                    }
                }
                reloadAfterError = true
            } finally {
                // Removes only this job's own entry, since a newer watch may already have replaced
                // it.
                if (streams[answerId] == coroutineContext[Job]) streams.remove(answerId)
            }
            // Перезагрузка только после снятия записи о текущем потоке, иначе он ещё считается активным.
            if (reloadAfterError) reload(answerId)
        }
    }

    /**
     * True when no send was accepted and no answer was replaced since the snapshot was taken;
     * limit changes are not compared.
     */
    private fun isCurrentCommand(owner: PendingTerminal): Boolean =
        owner.acceptanceRevision == acceptanceRevision &&
            owner.replacementRevision == replacementRevision

    /**
     * Done and Error end an answer; all other events only change it.
     */
    internal fun isTerminal(event: AnswerEvent): Boolean =
        event is AnswerEvent.Done || event is AnswerEvent.Error

    /**
     * The quota from a terminal event is applied only if the limit revision captured by watch
     * still matches. Example: captured 7, current 7, so the Done's remainingLimit is applied;
     * current 8, so it is skipped and a fresh getLimit is scheduled.
     */
    internal fun applyEvent(answerId: String, event: AnswerEvent) {
        val terminal = isTerminal(event)
        val updateQuota =
            terminal &&
                pendingTerminals.remove(answerId)?.quotaRevision == limitRevision
        // Bumped after the comparison, so an in-flight getLimit discards its result.
        if (terminal) limitRevision++
        updateHistoryState { s ->
            applyEvent(s, answerId, event, updateQuota)
        }
        // If a read is already running, the flag makes that read repeat; otherwise the launched
        // refreshLimit reads the limit itself.
        if (terminal && (!updateQuota || limitReadPending)) {
            limitReconciliationPending = true
            viewModelScope.launch { refreshLimit() }
        }
    }

    /**
     * What consent is blocking: a new question, or the retry of a specific answer.
     */
    private sealed interface PendingConsentRequest {
        data object Ask : PendingConsentRequest

        data class Retry(
            val answerId: String,
        ) : PendingConsentRequest
    }

    /**
     * Revisions captured when watch first follows an answer; quotaRevision is compared with
     * limitRevision, and the other two feed isCurrentCommand.
     */
    private data class PendingTerminal(
        val quotaRevision: Long,
        val acceptanceRevision: Long,
        val replacementRevision: Long,
    )

    private fun applyEvent(
        state: ChatUiState,
        answerId: String,
        event: AnswerEvent,
        updateQuota: Boolean,
    ): ChatUiState {
        /**
         * Only the answer with a matching id changes; all other items pass through unchanged.
         */
        val items =
            state.items.map { item ->
                if (item !is ChatItem.Answer || item.id != answerId) {
                    return@map item
                }
                // Snapshot replaces the answer wholesale, Chunk extends one block, and Error
                // clears blocks and chips; Unknown events leave the item as it is.
                when (event) {
                    is AnswerEvent.Snapshot ->
                        item.copy(
                            status = event.event.status.effective,
                            blocks = event.event.blocks,
                            chips = event.event.chips,
                            source = event.event.source,
                            currency = event.event.currency,
                        )
                    is AnswerEvent.Chunk -> item.copy(blocks = appendChunk(item.blocks, event.event.index, event.event.text))
                    is AnswerEvent.BlockAdded ->
                        item.copy(
                            blocks =
                                item.blocks.take(event.event.index) +
                                    event.event.block,
                        )
                    is AnswerEvent.Source -> item.copy(source = event.event)
                    is AnswerEvent.ChipAdded -> item.copy(chips = item.chips + event.event)
                    is AnswerEvent.Done -> item.copy(status = AnswerStatus.COMPLETE)
                    is AnswerEvent.Error ->
                        item.copy(
                            status = AnswerStatus.FAILED,
                            blocks = emptyList(),
                            chips = emptyList(),
                            text = event.event.text.presentText(),
                            retryable = answerRetryable(event.event.code, event.event.retryable),
                            presentation = event.event.presentation,
                            rawCode = event.event.rawCode,
                        )
                    is AnswerEvent.Unknown -> item
                }
            }
        /**
         * A null limit stays null, but knownRemaining below still takes the event's remaining
         * count when updateQuota is true.
         */
        val limit: AssistantLimit? =
            if (updateQuota) {
                when (event) {
                    is AnswerEvent.Done -> state.limit?.copy(event.event.remainingLimit)
                    is AnswerEvent.Error -> state.limit?.copy(event.event.remainingLimit)
                    else -> state.limit
                }
            } else {
                state.limit
            }
        /**
         * The charged flag is sent as a string property.
         */
        if (event is AnswerEvent.Done) {
            tracker.track(Events.ASSISTANT_ANSWER_DONE, mapOf("charged" to event.event.charged.toString()))
        }
        if (event is AnswerEvent.Error) {
            tracker.track(Events.ASSISTANT_ANSWER_FAILED, mapOf("code" to event.event.code.code))
        }
        return state.copy(
            items = items,
            limit = limit,
            knownRemaining =
                if (updateQuota) {
                    when (event) {
                        is AnswerEvent.Done -> event.event.remainingLimit
                        is AnswerEvent.Error -> event.event.remainingLimit
                        else -> state.knownRemaining
                    }
                } else {
                    state.knownRemaining
                },
        )
    }

    /**
     * Maps a stored message to a chat item; messages with an UNKNOWN role map to null and are
     * filtered out by callers.
     */
    private fun toItem(m: Message): ChatItem? =
        when (m.role) {
            // A question without text shows as an empty string.
            MessageRole.USER -> ChatItem.Question(m.id, m.createdAt, m.text ?: "")
            MessageRole.ASSISTANT -> {
                // A missing status is shown as FAILED, but knownFailure stays false, so such an
                // answer is neither retryable nor carries a raw code.
                val status = m.status?.effective ?: AnswerStatus.FAILED
                // The effective status decides what is shown; the stored status decides retry and raw code.
                val shownFailure = status == AnswerStatus.FAILED
                val knownFailure = m.status == AnswerStatus.FAILED
                ChatItem.Answer(
                    id = m.id,
                    createdAt = m.createdAt,
                    status = status,
                    blocks = m.blocks.orEmpty(),
                    chips = m.chips.orEmpty(),
                    source = m.source,
                    text = (if (shownFailure) m.errorText else null).presentText(),
                    retryable = knownFailure && answerRetryable(m.errorCode, m.retryable),
                    currency = m.currency,
                    presentation = if (shownFailure) m.errorPresentation else ErrorPresentation(),
                    rawCode = if (knownFailure) m.errorRawCode else null,
                )
            }
            MessageRole.UNKNOWN -> null
        }

    /**
     * Blank or null strings become null, so no empty error text is shown.
     */
    private fun String?.presentText(): String? = this?.takeUnless { it.isBlank() }

    /**
     * Keeps the first item for each id and preserves order.
     */
    private fun List<ChatItem>.distinctById(): List<ChatItem> {
        val seen = HashSet<String>()
        return filter { seen.add(it.id) }
    }

    companion object {
        /**
         * Keys under which the unsent text and its idempotency key are saved in SavedStateHandle.
         */
        private const val KEY_PENDING_KEY = "chat.pending.key"
        private const val KEY_PENDING_TEXT = "chat.pending.text"
        /**
         * Maximum draft length in characters, enforced by setDraft.
         */
        private const val MAX_LENGTH = 2000
        /**
         * Number of messages requested per history page, for both the latest page and older pages.
         */
        private const val PAGE = 20
        const val IN_PROGRESS_RETRY_ATTEMPTS = 3
        /**
         * An index at or past the end appends one new text block rather than padding. Example:
         * [T("Hi")] with index 0 and "!" gives [T("Hi!")]; with index 3 it gives [T("Hi"),
         * T("!")].
         */
        fun appendChunk(
            blocks: List<Block>,
            index: Int,
            text: String,
        ): List<Block> =
            if (index >= blocks.size) {
                blocks + Block.text(text)
            } else {
                blocks.mapIndexed { i, block ->
                    if (i == index) {
                        // A block without text is turned into a text block holding only the chunk.
                        Block.text((block.text ?: "") + text)
                    } else {
                        block
                    }
                }
            }
    }
}
