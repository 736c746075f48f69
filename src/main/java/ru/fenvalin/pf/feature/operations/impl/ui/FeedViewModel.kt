/*
 * Loads a paged operations feed into one FeedUiState flow: a first-page request, then older pages
 * requested by the `nextBefore` cursor and appended. `load` and `refresh` share a generation
 * counter, so a response that finishes after a newer first-page request is dropped. The
 * `firstPagePending` and `pendingLoadMore` flags order the calls: a load-more asked for during a
 * first-page fetch is queued and replayed by `fetchFirst` when it ends. Retry gates hold back
 * repeat requests after failures, one gate for the first page and one per cursor. Statement
 * events, category changes, edited records, report-zone changes and flag changes each feed back
 * into the state or force a refresh.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.model.OperationsQuery
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.operations.api.OperationRecords
import ru.fenvalin.pf.feature.operations.api.OperationsRepository
import ru.fenvalin.pf.feature.operations.impl.domain.sourceZone
import ru.fenvalin.pf.feature.statements.api.StatementsRepository

@HiltViewModel
class FeedViewModel @Inject constructor(
    private val api: OperationsApi,
    statements: StatementsRepository,
    operations: OperationsRepository,
    records: OperationRecords,
    private val flags: FeatureFlags,
    private val tracker: Tracker,
    reportZone: ReportZone,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    // Bumped on every first-page request; responses from older generations are dropped.
    private var generation = 0L
    /**
     * True from the moment `load` or `refresh` starts a request until `fetchFirst` finishes it. It
     * blocks a second plain first-page request and makes `loadMore` queue itself.
     */
    private var firstPagePending = false
    /**
     * Set in two cases: a load-more was asked for while a first page was pending, or a load-more
     * request is in flight. `fetchFirst` replays the queued call, and `loadMore` refuses to start
     * while this is set.
     */
    private var pendingLoadMore = false

    /**
     * The upload hint starts from the flag value read at construction; the `flags.changes`
     * collector keeps it current after that.
     */
    private val _state = MutableStateFlow(
        FeedUiState(uploadHintVisible = flags.isEnabled(Flag.STATEMENTS_UPLOAD)),
    )
    private val retryGate = RequestRetryGate(elapsedClock)
    /**
     * Keyed by cursor; an entry is added for each new cursor paged from and is never removed, only
     * cleared.
     */
    private val pageRetryGates = mutableMapOf<OffsetDateTime, RequestRetryGate>()
    val state: StateFlow<FeedUiState> = _state

    // One retry gate per page cursor; its readiness is mirrored while that cursor is the current one.
    private fun pageGate(before: OffsetDateTime) = pageRetryGates.getOrPut(before) {
        // Each new gate gets one collector that lives as long as the view model. It writes
        // `loadMoreRetryReady` only while `nextBefore` equals this gate's cursor, so gates for
        // older cursors leave the state alone.
        RequestRetryGate(elapsedClock).also { gate ->
            viewModelScope.launch {
                gate.readiness.collect { ready ->
                    _state.update { if (it.nextBefore == before) it.copy(loadMoreRetryReady = ready) else it }
                }
            }
        }
    }

    /**
     * Returns true when there is no cursor or no gate exists for it yet, meaning that cursor has
     * never failed.
     */
    private fun pageReady(before: OffsetDateTime?) = before?.let { pageRetryGates[it] }?.isReady() ?: true

    init {
        viewModelScope.launch {
            retryGate.readiness.collect { ready ->
                _state.update { it.copy(listRetryReady = ready) }
            }
        }
        tracker.track(Events.OPERATIONS_FEED_OPENED)
        load()
        // Any emission from either stream forces a refresh that skips the pending check and clears
        // the backoff.
        viewModelScope.launch { merge(statements.events, operations.categoryChanges).collect { refresh(true) } }
        viewModelScope.launch {
            // `captureChanged` must be computed before the items are replaced below, because after
            // that the old `occurredAt` values are gone.
            records.records.collect { updated ->
                val captureChanged = _state.value.items.any { current ->
                    updated.any { it.id == current.id && it.occurredAt != current.occurredAt }
                }
                // Edited records are swapped in place, matched by id. Updates for ids that are not
                // loaded are ignored, and items with no update stay as they are.
                _state.update { current -> current.copy(items = current.items.map { old -> updated.find { it.id == old.id }?.toItem() ?: old }) }
                if (captureChanged) refresh(true)
            }
        }
        viewModelScope.launch {
            // `drop(1)` skips the first emission, so opening the screen does not refresh twice.
            // Null profiles and repeats of an equal profile are ignored.
            reportZone.profile.drop(1).filterNotNull().distinctUntilChanged().collect { refresh(true) }
        }
        viewModelScope.launch {
            flags.changes.collect {
                _state.update { it.copy(uploadHintVisible = flags.isEnabled(Flag.STATEMENTS_UPLOAD)) }
            }
        }
    }

    fun load() {
        if (firstPagePending || !retryGate.isReady()) return
        // Raising the generation makes every in-flight first-page and page request stale.
        val requestGeneration = ++generation
        // A load-more that is showing as loading is carried over and replayed after the new first
        // page arrives.
        pendingLoadMore = pendingLoadMore || _state.value.loadingMore
        firstPagePending = true
        viewModelScope.launch {
            // Checked again inside the coroutine, because another request may have raised the
            // generation before this one started.
            if (requestGeneration != generation) return@launch
            _state.update {
                // The full-screen spinner shows only when the list is empty; otherwise the refresh
                // indicator is used. While the zone is unsupported, the existing error
                // presentation is kept.
                it.copy(
                    loading = it.items.isEmpty(),
                    refreshing = it.items.isNotEmpty(),
                    loadingMore = false,
                    fullScreenError = false,
                    loadMoreError = false,
                    errorPresentation = if (it.sourceZoneUnsupported) it.errorPresentation else null,
                    requestRetryable = null,
                )
            }
            fetchFirst(requestGeneration)
        }
    }

    fun refresh(changedContext: Boolean = false) {
        // A context change overrides a pending request; the higher generation makes the older
        // request's result be dropped.
        if (firstPagePending && !changedContext) return
        if (changedContext) {
            // Backoff from failures under the old context is cleared before the readiness check
            // below.
            retryGate.clear()
            pageRetryGates.values.forEach(RequestRetryGate::clear)
        }
        if (!retryGate.isReady()) return
        val requestGeneration = ++generation
        pendingLoadMore = pendingLoadMore || _state.value.loadingMore
        firstPagePending = true
        viewModelScope.launch {
            if (requestGeneration != generation) return@launch
            _state.update {
                it.copy(
                    refreshing = true,
                    loadingMore = false,
                    loadMoreError = false,
                    errorPresentation = if (it.sourceZoneUnsupported) it.errorPresentation else null,
                    requestRetryable = null,
                )
            }
            fetchFirst(requestGeneration)
        }
    }

    private suspend fun fetchFirst(requestGeneration: Long) {
        try {
            val page = api.listOperations(OperationsQuery())
            val sourceZone = page.sourceZone()
            // A stale response returns without touching `firstPagePending`, which the newer
            // request still owns.
            if (requestGeneration != generation) return
            _state.update {
                it.copy(
                    sourceZoneUnsupported = false,
                    loading = false,
                    refreshing = false,
                    fullScreenError = false,
                    loadMoreError = false,
                    items = page.items,
                    summary = page.summary ?: emptyList(),
                    feedState = page.state,
                    nextBefore = page.nextBefore,
                    sourceZone = sourceZone,
                    loadMoreRetryReady = pageReady(page.nextBefore),
                    errorPresentation = null,
                    requestRetryable = null,
                )
            }
        } catch (error: AppError) {
            if (requestGeneration != generation) return
            // The failure is recorded so that `load` and `refresh` stay blocked until the gate
            // reports ready again.
            retryGate.record(error)
            _state.update {
                // Once set, the unsupported-zone flag stays true until a request succeeds and
                // resets it.
                val unsupported = it.sourceZoneUnsupported || error is AppError.Api &&
                    error.code == "LOCAL_TIME_ZONE_UNSUPPORTED"
                it.copy(
                    loading = false,
                    refreshing = false,
                    fullScreenError = it.items.isEmpty(),
                    sourceZoneUnsupported = unsupported,
                    errorPresentation = when {
                        it.sourceZoneUnsupported -> it.errorPresentation
                        // Offline with an empty list gives no presentation; the full-screen error
                        // flag set above covers that case.
                        error is AppError.Offline && it.items.isEmpty() -> null
                        else -> error.presentation
                    },
                    requestRetryable = error.requestRetryable,
                )
            }
        }
        // Reached after a success or a current failure.
        firstPagePending = false
        if (pendingLoadMore) {
            // `pendingLoadMore` is reset before the call, because `loadMore` returns early while
            // it is set.
            pendingLoadMore = false
            loadMore()
        }
    }

    fun loadMore(explicit: Boolean = false) {
        // Only an explicit call can page on while the zone is unsupported.
        if (_state.value.sourceZoneUnsupported && !explicit) return
        if (firstPagePending) {
            pendingLoadMore = true
            return
        }
        // The generation is captured, not raised, so a first-page request started later makes this
        // page stale.
        val requestGeneration = generation
        val base = _state.value
        // No cursor means there are no older pages to request.
        val before = base.nextBefore ?: return
        if (!pageGate(before).isReady()) return
        if (base.loadingMore || base.loading || base.refreshing || pendingLoadMore) return
        pendingLoadMore = true
        viewModelScope.launch {
            if (requestGeneration != generation) return@launch
            _state.update {
                it.copy(
                    loadingMore = true,
                    loadMoreError = false,
                    errorPresentation = if (it.sourceZoneUnsupported) it.errorPresentation else null,
                    requestRetryable = null,
                )
            }
            try {
                // The cursor and the first-page zone come from `base`, the state captured before
                // launch.
                val page = api.listOperations(OperationsQuery(before = before))
                val pageZone = page.sourceZone()
                // A page reported in a different zone than the first page cannot be merged.
                if (pageZone != null && base.sourceZone != null && pageZone != base.sourceZone) {
                    // The thrown error is caught below and recorded against this cursor's gate
                    // like any other failure.
                    throw AppError.Server(500)
                }
                if (requestGeneration != generation) return@launch
                pendingLoadMore = false
                _state.update { current ->
                    current.copy(
                        sourceZoneUnsupported = false,
                        items = current.items + page.items.filter { item -> current.items.none { it.id == item.id } },
                        summary = current.summary + (page.summary ?: emptyList()),
                        nextBefore = page.nextBefore,
                        loadingMore = false,
                        loadMoreRetryReady = pageReady(page.nextBefore),
                        errorPresentation = null,
                    )
                }
            } catch (e: AppError) {
                if (requestGeneration != generation) return@launch
                // Each cursor's gate backs off on its own, and its collector mirrors that backoff
                // while the cursor is current.
                pageGate(before).record(e)
                pendingLoadMore = false
                _state.update {
                    val unsupported = it.sourceZoneUnsupported || e is AppError.Api &&
                        e.code == "LOCAL_TIME_ZONE_UNSUPPORTED"
                    it.copy(
                        loadingMore = false,
                        loadMoreError = true,
                        sourceZoneUnsupported = unsupported,
                        errorPresentation = if (it.sourceZoneUnsupported) it.errorPresentation else e.presentation,
                        requestRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

}
