/*
 * Holds the analytics screen state and runs its requests. A selection (period type, date, transfer
 * mode) goes through startLoad, which bumps a generation counter, cancels the previous job and
 * launches loadAnalytics with a snapshot of the selection, so only the newest load may publish.
 * The chart pages, periods list, assistant limit and regular-payment dismissals each keep their
 * own job and RequestRetryGate, and init copies each gate's readiness into a UI state flag.
 * Session changes drop per-user memory. Flag changes, statement events, category changes and
 * report-zone changes trigger reloads.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.fenvalin.pf.core.api.AnalyticsApi
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.RequestOwner
import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.blocks.AnalyticsPeriodTargets
import ru.fenvalin.pf.core.blocks.CatalogV1
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.toggles.Experiment
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.analytics.impl.domain.AnalyticsSnapshots
import ru.fenvalin.pf.feature.analytics.impl.domain.MonthlyChartPages
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.operations.api.OperationsRepository
import ru.fenvalin.pf.feature.statements.api.StatementsRepository

/**
 * The analytics screen: one report per (period type, date, transfer mode), loaded by
 * [loadAnalytics], with the monthly chart paged on its own and regular payments dismissed by
 * [AnalyticsViewModelDismissRegularJob]. Every load bumps [loadGeneration]; older loads drop out.
 */
@HiltViewModel
class AnalyticsViewModel @Inject constructor(
    internal val api: AnalyticsApi,
    private val assistantApi: AssistantApi,
    internal val statements: StatementsRepository,
    operations: OperationsRepository,
    internal val flags: FeatureFlags,
    internal val tracker: Tracker,
    internal val reportZone: ReportZone,
    private val elapsedClock: ElapsedClock,
    session: SessionRepository,
) : ViewModel(), AnalyticsHandlers {
    /**
     * The blocks are read from the flags once, when the view model is built, so the first state
     * already hides disabled blocks.
     */
    internal val _state = MutableStateFlow(AnalyticsUiState(blocks = readBlocks(flags)))
    internal val state: StateFlow<AnalyticsUiState> = _state

    internal val snapshots = AnalyticsSnapshots()
    internal val chartPages = MonthlyChartPages()
    /**
     * Each request kind has its own gate, so a backoff after one kind of failure does not hold
     * back the others; mirror in init exposes each gate in its own state field.
     */
    internal val retryGate = RequestRetryGate(elapsedClock)
    internal val periodChangeRetryGate = RequestRetryGate(elapsedClock)
    internal val chartRetryGate = RequestRetryGate(elapsedClock)
    private val limitRetryGate = RequestRetryGate(elapsedClock)
    private val periodsRetryGate = RequestRetryGate(elapsedClock)
    /** Retry advice per payment: a refusal of one dismissal does not hold back the others. */
    private val mutationRetryGates = mutableMapOf<String, RequestRetryGate>()
    /**
     * One mutex is shared by every dismissal job that dismissRegular starts.
     */
    private val mutationMutex = Mutex()

    // The selection the next load asks for; a load rolls it back to the shown data on failure.
    internal var period = PeriodTypeCode.MONTH
    /**
     * Null until a route, a period action or goTo picks a key; setPeriodType restores the key
     * remembered for the new type, which may also be null.
     */
    internal var date: PeriodKey? = null
    internal var transferMode = TransferMode.WITH
    /**
     * Read by setPeriodType to bring back the date last used with a period type.
     */
    internal val selectedDates = mutableMapOf<PeriodTypeCode, PeriodKey>()
    /**
     * Replayed whole, including the transfer mode, by retryPeriodChange; clearPeriodChangeFailure
     * resets it to null.
     */
    internal var failedPeriodRequest: Triple<PeriodTypeCode, PeriodKey?, TransferMode>? = null

    /**
     * Incremented by startLoad and invalidateAnalyticsRead; each load keeps the value it started
     * with.
     */
    internal var loadGeneration = 0L
    internal var loadJob: Job? = null
    internal var importPollRevision: Long? = null
    internal var importPolls = 0
    internal var recalculationPolls = 0
    /** The direction (older) and presentation of the chart page that failed last. */
    internal var chartFailure: Pair<Boolean, ErrorPresentation>? = null
    private var chartJob: Job? = null
    private var periodsJob: Job? = null

    /**
     * Ids of blocks reported by onBlockShown; a set, so a block shown again counts once.
     */
    internal val exposed = mutableSetOf<String>()
    internal var shownExperiments: String? = null

    internal var requestOwner: RequestOwner? = null
    /**
     * User id and session epoch of the last session seen; null while signed out, and compared in
     * onSession to ignore repeated emissions.
     */
    private var ownerKey: Pair<String, String?>? = null
    internal var inFlightOwner: RequestOwner? = null
    /**
     * Set only by invalidateAnalyticsRead when it cancels a running load; every startLoad clears
     * it.
     */
    internal var readInterruptedByMutation = false
    /**
     * Ids with a dismissal in flight; a failed add in dismissRegular is what rejects a second tap
     * on the same payment.
     */
    internal val pendingRegularMutations = mutableSetOf<String>()
    internal val unknownMutationFailures = mutableSetOf<String>()
    /**
     * The report params that were shown when each dismissal began.
     */
    internal val mutationContexts = mutableMapOf<String, AnalyticsParams>()
    /**
     * The last route params seen, so resuming with the same params does not undo a selection the
     * user has changed since.
     */
    private var prefill: AnalyticsParams? = null

    /** The A/B variants the report is asked for, as `key=variant` pairs. */
    internal val experiments: String
        get() = Experiment.entries.joinToString(",") { "${it.key}=${flags.variant(it)}" }

    init {
        // Collectors are launched in viewModelScope and end when the view model is cleared.
        viewModelScope.launch { session.state.collect(::onSession) }
        mirror(retryGate) { s, ready -> s.copy(retryReady = ready) }
        mirror(periodChangeRetryGate) { s, ready -> s.copy(periodChangeRetryReady = ready) }
        mirror(chartRetryGate) { s, ready -> s.copy(chartRetryReady = ready) }
        mirror(limitRetryGate) { s, ready -> s.copy(limitRetryReady = ready) }
        mirror(periodsRetryGate) { s, ready -> s.copy(periodsRetryReady = ready) }
        viewModelScope.launch { flags.changes.collect(AnalyticsReloadCollector(this@AnalyticsViewModel)) }
        viewModelScope.launch {
            // Statement events are mapped to Unit so that both sources share one element type for
            // merge; before the first load reloadChangedData does nothing.
            merge(statements.events.map { }, operations.categoryChanges).collect { reloadChangedData() }
        }
        // distinctUntilChanged keeps an unchanged zone from reloading; resetPeriodsContext drops
        // the periods list that was fetched with the old zone.
        viewModelScope.launch {
            // The first zone is the one the screen opens in; a later change re-reads the periods.
            ReportZoneFlow(reportZone.profile, this@AnalyticsViewModel)
                .distinctUntilChanged().drop(1)
                .collect { resetPeriodsContext(); reloadChangedData() }
        }
    }

    /**
     * update performs an atomic read-modify-write, so the five mirrors can set their own fields
     * without losing each other's.
     */
    private fun mirror(gate: RequestRetryGate, set: (AnalyticsUiState, Boolean) -> AnalyticsUiState) {
        viewModelScope.launch { gate.readiness.collect { ready -> _state.update { set(it, ready) } } }
    }

    /**
     * On the first signed-in emission ownerKey is still null, so nothing is cleared; a switch from
     * epoch e1 to e2, another user, or a sign-out changes the key and clears the previous owner's
     * state.
     */
    private fun onSession(session: SessionState) {
        val signedIn = session as? SessionState.SignedIn
        val key = signedIn?.let { it.userId to it.authSessionEpoch }
        if (key == ownerKey) return
        // Another user or session: nothing remembered for the previous one may be shown or retried.
        if (ownerKey != null) {
            snapshots.resetOwner()
            pendingRegularMutations.clear()
            unknownMutationFailures.clear()
            mutationContexts.clear()
            updateUnknownMutationNotice()
        }
        ownerKey = key
        // requestOwner is set only when both ids are non-blank; otherwise it is null and
        // dismissRegular ignores every dismissal.
        requestOwner = signedIn?.authSessionEpoch
            ?.takeIf { it.isNotBlank() && signedIn.userId.isNotBlank() }
            ?.let { RequestOwner(signedIn.userId, it) }
    }

    internal fun readBlocks(flags: FeatureFlags) = AnalyticsBlocks(
        assistant = flags.isEnabled(Flag.ASSISTANT),
        upload = flags.isEnabled(Flag.STATEMENTS_UPLOAD),
    )

    /**
     * While the transfers filter block is off, every mode collapses to WITH.
     */
    internal fun allowedMode(mode: TransferMode): TransferMode =
        if (_state.value.blocks.transfersFilter) mode.effective else TransferMode.WITH

    /** Starts the first load, or applies the params a route brings (ignored unless consistent). */
    fun onResume(params: AnalyticsParams?) {
        // Invalid params are still remembered in prefill, so they are not retried and the call
        // falls through to the normal path.
        if (params != null && params != prefill) {
            prefill = params
            if (params.isValidSelection()) {
                // The periods list belongs to a period type, so it is dropped when the type
                // changes.
                if (params.period != period) resetPeriodsContext()
                period = params.period
                date = params.date
                transferMode = allowedMode(params.transferMode)
                startLoad(updateLimit = true)
                return
            }
        }
        // loadJob is null only before the first load; later resumes refresh just the assistant
        // quota, and only when the assistant block is on.
        if (loadJob == null) {
            startLoad(updateLimit = true)
        } else if (_state.value.blocks.assistant) {
            viewModelScope.launch { AnalyticsViewModelRefreshQuotaJob(this@AnalyticsViewModel).run() }
        }
    }

    internal fun startLoad(
        quiet: Boolean = false,
        updateLimit: Boolean = false,
        preservePeriodChangeFailure: Boolean = false,
    ) {
        // The generation and the requested triple are captured before launching, so later edits to
        // period, date or mode cannot alter the request in flight.
        val generation = ++loadGeneration
        val requested = Triple(period, date, transferMode)
        readInterruptedByMutation = false
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loadAnalytics(quiet, generation, requested, updateLimit, preservePeriodChangeFailure)
        }
    }

    /** Drops the read in flight; [markInterrupted] remembers that one was running. */
    internal fun invalidateAnalyticsRead(markInterrupted: Boolean) {
        // Whether a load was running is read before the cancel, because cancel makes isActive
        // false.
        val running = loadJob?.isActive == true
        // The bump also marks as stale a load whose result arrives after the cancel.
        loadGeneration++
        loadJob?.cancel()
        if (markInterrupted && running) readInterruptedByMutation = true
    }

    /** Reloads the shown selection after the data behind it changed. */
    internal fun reloadChangedData(showLoading: Boolean = true) {
        // Nothing is shown yet before the first load, so there is nothing to reload; onResume
        // starts that load.
        if (loadJob == null) return
        clearRestriction()
        startLoad(quiet = !showLoading)
    }

    internal fun clearRestriction(clearPeriodChange: Boolean = false) {
        // A data change justifies a new request, so the failure backoff is lifted first.
        retryGate.clear()
        if (clearPeriodChange) clearPeriodChangeFailure()
    }

    internal fun clearPeriodChangeFailure() {
        failedPeriodRequest = null
        periodChangeRetryGate.clear()
        _state.update { it.copy(periodChangeErrorPresentation = null) }
    }

    /**
     * The cancelled job and cleared gate let the next PERIODS sheet open fetch again for the
     * current type and zone.
     */
    internal fun resetPeriodsContext() {
        periodsJob?.cancel()
        periodsRetryGate.clear()
        _state.update {
            it.copy(periods = null, periodsTimeZone = null, periodsFailed = false, periodsErrorPresentation = null, periodsRetryable = null)
        }
    }

    /**
     * While the gate is backing off, the call does nothing. A failure keeps the old limit and
     * records the error; a quiet call hides the error from the UI.
     */
    internal suspend fun refreshLimit(quiet: Boolean = false) {
        if (!limitRetryGate.isReady()) return
        try {
            val limit = assistantApi.getLimit()
            limitRetryGate.clear()
            _state.update { it.copy(limit = limit, limitErrorPresentation = null) }
        } catch (error: AppError) {
            limitRetryGate.record(error)
            if (!quiet) _state.update { it.copy(limitErrorPresentation = error.presentation) }
        }
    }

    /**
     * A non-null cursor in a direction means another page can be requested that way; true is the
     * older direction.
     */
    internal fun updateChartState() = _state.update {
        it.copy(
            chartBlock = chartPages.block(),
            chartHasOlder = chartPages.cursor(true) != null,
            chartHasNewer = chartPages.cursor(false) != null,
            chartError = chartFailure?.second,
        )
    }

    /**
     * Recovery is offered only while some outcome is unknown, snapshots still freeze reads and no
     * dismissal is pending; once recovery has lifted the freeze, used becomes true instead.
     */
    internal fun updateUnknownMutationNotice() = _state.update {
        val unknown = unknownMutationFailures.isNotEmpty()
        it.copy(
            unknownMutation = unknown,
            unknownReadRecoveryAvailable = unknown && snapshots.freezesUnknownReads && pendingRegularMutations.isEmpty(),
            unknownReadRecoveryUsed = unknown && !snapshots.freezesUnknownReads,
        )
    }

    /**
     * When recovery is offered, refresh uses it in place of a plain quiet load.
     */
    override fun refresh() =
        if (_state.value.unknownReadRecoveryAvailable) recoverUnknownMutationRead() else load(true)

    override fun load(quiet: Boolean) {
        // If the gate holds back the report, only the assistant limit is refreshed.
        if (retryGate.isReady()) {
            startLoad(quiet, updateLimit = true)
        } else if (_state.value.blocks.assistant) {
            viewModelScope.launch { refreshLimit() }
        }
    }

    override fun recoverUnknownMutationRead() {
        // Lifting the freeze flips the notice from available to used; the backoff is cleared and a
        // load starts with the loading state shown.
        snapshots.allowReadsDespiteUnknownOutcomes()
        updateUnknownMutationNotice()
        clearRestriction()
        startLoad()
    }

    override fun loadChartPage(older: Boolean, retry: Boolean) {
        // A retry replays the direction that failed last and ignores older; with no failure
        // recorded it does nothing.
        val direction = if (retry) chartFailure?.first ?: return else older
        // Only one chart request runs at a time, and none while the chart gate backs off.
        if (chartJob?.isActive == true || !chartRetryGate.isReady()) return
        val cursor = chartPages.cursor(direction) ?: return
        // If the chart context changes while the request runs, for example after a new report
        // arrives, the page or error is dropped without touching the gate; finally still clears
        // the spinner.
        val context = chartPages.context
        _state.update { it.copy(chartLoading = true, chartError = null) }
        chartJob = viewModelScope.launch {
            try {
                val page = api.getMonthlyChartPage(cursor)
                if (chartPages.context != context) return@launch
                chartPages.append(page, cursor, direction)
                chartFailure = null
                chartRetryGate.clear()
            } catch (error: AppError) {
                if (chartPages.context != context) return@launch
                chartRetryGate.record(error)
                chartFailure = direction to error.presentation
            } finally {
                _state.update { it.copy(chartLoading = false) }
                updateChartState()
            }
        }
    }

    override fun setTransferMode(mode: TransferMode) {
        // The sheet closes even when the mode does not change; a mode that allowedMode collapses
        // to the current one starts no load.
        _state.update { it.copy(sheet = null) }
        val next = allowedMode(mode)
        if (next == transferMode) return
        transferMode = next
        startLoad()
    }

    override fun currentTransferMode(): TransferMode = transferMode

    override fun onBlockShown(block: Block) {
        block.id?.let(exposed::add)
    }

    override fun setPeriodType(type: PeriodTypeCode) {
        if (type == period) return
        period = type
        // The date comes back from selectedDates for the new type, or null if that type has no
        // remembered date.
        date = selectedDates[type]
        resetPeriodsContext()
        startLoad()
    }

    override fun retryPeriodChange() {
        val (type, key, mode) = failedPeriodRequest ?: return
        if (!periodChangeRetryGate.isReady()) return
        // The periods list is kept when the failed request had the same type as the current one.
        if (type != period) resetPeriodsContext()
        period = type
        date = key
        transferMode = mode
        startLoad()
    }

    override fun goTo(key: PeriodKey) {
        _state.update { it.copy(sheet = null) }
        date = key
        startLoad()
    }

    override fun openSheet(sheet: AnalyticsSheet?) {
        _state.update { it.copy(sheet = sheet) }
        val current = _state.value
        // A fetch is needed only for the PERIODS sheet when no list is held or the last fetch
        // failed.
        if (sheet != AnalyticsSheet.PERIODS || (current.periods != null && !current.periodsFailed)) return
        if (periodsJob?.isActive == true || !periodsRetryGate.isReady()) return
        // The type is captured at request time; a type change cancels this job through
        // resetPeriodsContext.
        val type = period
        _state.update { it.copy(periodsFailed = false, periodsErrorPresentation = null) }
        periodsJob = viewModelScope.launch {
            try {
                val list = api.listPeriods(type)
                periodsRetryGate.clear()
                _state.update { it.copy(periods = list.periods, periodsTimeZone = list.timeZone) }
            } catch (error: AppError) {
                periodsRetryGate.record(error)
                _state.update {
                    it.copy(periodsFailed = true, periodsErrorPresentation = error.presentation, periodsRetryable = error.requestRetryable)
                }
            }
        }
    }

    override fun onAction(block: Block, action: BlockAction, navigate: (BlockAction) -> Unit) {
        when (action.type) {
            ActionType.DISMISS_REGULAR_PAYMENT -> action.paymentId?.let(::dismissRegular)
            // A target that AnalyticsPeriodTargets cannot build gives null, and the action is
            // ignored.
            ActionType.SELECT_ANALYTICS_PERIOD -> AnalyticsPeriodTargets.of(action.period, action.date)?.let {
                if (it.period != period) resetPeriodsContext()
                period = it.period
                date = it.date
                startLoad()
            }
            else -> navigate(action)
        }
    }

    private fun dismissRegular(id: String) {
        val owner = requestOwner ?: return
        // A dismissal needs both a signed-in owner and a loaded report to take its context from.
        val context = _state.value.data?.params ?: return
        val gate = mutationRetryGates.getOrPut(id) { RequestRetryGate(elapsedClock) }
        // The gate is checked before the add, so a refused attempt does not leave the id marked as
        // pending.
        if (!gate.isReady() || !pendingRegularMutations.add(id)) return
        mutationContexts[id] = context
        // Until the server answers, the outcome is unknown and reads keep the shown amounts.
        snapshots.unknownOutcome(id)
        updateUnknownMutationNotice()
        viewModelScope.launch {
            AnalyticsViewModelDismissRegularJob(this@AnalyticsViewModel, owner, id, mutationMutex, context, gate).run()
        }
    }

    override fun consumeSnackbar() = _state.update { it.copy(snackbar = null) }

    override fun toggleExpanded(id: String) = _state.update {
        // Toggles membership: an expanded id collapses and a collapsed one expands.
        it.copy(expanded = if (id in it.expanded) it.expanded - id else it.expanded + id)
    }

    override fun nextHint(stop: Boolean) = _state.update {
        // The hint goes from CATEGORIES to ASK only when not stopped and the assistant block is
        // on; in every other case it is cleared.
        val next = if (!stop && it.hint == AnalyticsHint.CATEGORIES && it.blocks.assistant) AnalyticsHint.ASK else null
        it.copy(hint = next)
    }

    internal companion object {
        /** The block types and versions this client renders, sent with every report request. */
        val supports: String = CatalogV1.registry().supports
    }
}
