/*
 * Search state lives in one MutableStateFlow, seeded from the navigation route's filter. Every
 * user edit goes through change, which replaces the filter, marks the chip that was touched,
 * closes any open sheet and calls search. search cancels the previous job, so only the latest
 * request writes a result. Background collectors rerun search when categories or the profile zone
 * change, patch found rows when records update, and mirror the retry gate's readiness. Failures
 * are recorded in the retry gate, and retry searches only when the gate is ready.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.OperationsQuery
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.navigation.PfNavTypes
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository
import ru.fenvalin.pf.feature.operations.api.OperationRecords
import ru.fenvalin.pf.feature.operations.api.OperationsRepository
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat
import ru.fenvalin.pf.feature.operations.impl.domain.sourceZone

/**
 * Search over the operations: the route's filter, edited by the query, the chips and their sheets.
 * Without a query or filter nothing is searched; by default the server searches the last 12
 * months, [searchAllTime] lifts that window.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val api: OperationsApi,
    private val categoriesRepository: CategoriesRepository,
    operations: OperationsRepository,
    records: OperationRecords,
    flags: FeatureFlags,
    tracker: Tracker,
    private val reportZone: ReportZone,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    /**
     * The route's filter is decoded with PfNavTypes.MAP. chips starts empty, so nothing is marked
     * as just changed.
     */
    private val _state = MutableStateFlow(
        SearchUiState(filter = savedState.toRoute<OperationsRoutes.Search>(PfNavTypes.MAP).filter, chips = SearchChips()),
    )
    internal val state: StateFlow<SearchUiState> = _state
    /**
     * The same gate receives every search failure and decides both retryReady and whether retry()
     * runs.
     */
    private val retryGate = RequestRetryGate(elapsedClock)
    /**
     * Holds the single search in flight. search cancels it before starting another, so an older
     * response cannot overwrite a newer one.
     */
    private var job: Job? = null

    init {
        // Readiness is copied into state so the screen can enable or disable its retry action.
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
        viewModelScope.launch {
            // If loading categories fails, the failure is ignored and the list keeps its initial
            // value.
            runCatching { categoriesRepository.categories() }.onSuccess { list -> _state.update { it.copy(categories = list) } }
        }
        // The first search runs at construction. With no query or filter it just sets the Initial
        // result.
        search()
        // A changed category or profile zone can change what matches, so the search runs again.
        viewModelScope.launch { operations.categoryChanges.collect { search() } }
        // drop(1) skips the first value the zone flow emits. Only a later non-null zone that
        // differs from the previous one triggers a new search.
        viewModelScope.launch { reportZone.profile.drop(1).filterNotNull().distinctUntilChanged().collect { search() } }
        viewModelScope.launch {
            records.records.collect { updated ->
                _state.update { st ->
                    val found = st.result as? SearchResult.Found ?: return@update st
                    // Only a Found result is patched. Each shown row with the same id as an
                    // updated record is replaced by that record's toItem(). Rows with no match
                    // stay as they were. Order and count are kept, and updated records that were
                    // not in the result are not added.
                    st.copy(result = found.copy(items = found.items.map { old -> updated.find { it.id == old.id }?.toItem() ?: old }))
                }
            }
        }
    }

    fun setQuery(text: String) {
        // Blank text is stored as null, so "   " counts as no query.
        _state.update { it.copy(filter = it.filter.copy(searchText = text.ifBlank { null })) }
        // Typing restarts the 400 ms delay, because each call cancels the pending job. Typing
        // "кофе" quickly therefore sends one request after the last key.
        search(debounceMs = QUERY_DEBOUNCE_MS)
    }

    internal fun openSheet(sheet: SearchSheet) = _state.update { it.copy(sheet = sheet) }

    fun closeSheet() = _state.update { it.copy(sheet = null) }

    /** Applies a period within the bounds of [periodError]; false leaves the filter as it was. */
    fun applyPeriod(from: LocalDate?, to: LocalDate?): Boolean {
        // The check runs again against today in the current report zone, so a date accepted by the
        // sheet is refused if it no longer fits.
        if (periodError(from, to, LocalDate.now(reportZone.current)) != null) return false
        // Dates are stored as ISO strings, for example 2024-03-05. An explicit period also turns
        // off the all-time mode.
        change(SearchChips(period = true), allTime = false) { it.copy(from = from?.toString(), to = to?.toString()) }
        return true
    }

    /**
     * Clears both ends and sets allTime, which lifts the server's default 12-month window.
     */
    fun searchAllTime() = change(SearchChips(period = true), allTime = true) { it.copy(from = null, to = null) }

    fun applyCategory(id: String?) = change(SearchChips(category = true)) { it.copy(categoryId = id) }

    /** Applies an amount range within the bounds of [amountError]; false leaves it as it was. */
    fun applyAmount(from: Money?, to: Money?): Boolean {
        if (amountError(from, to) != null) return false
        change(SearchChips(amount = true)) { it.copy(amountFrom = from, amountTo = to) }
        return true
    }

    /** Expenses only, then income only, then both again. */
    fun toggleKind() = change(SearchChips(kind = true)) {
        it.copy(
            kind = when (it.kind?.takeIf(OperationKindFilter::isKnown)) {
                null -> OperationKindFilter.EXPENSE
                OperationKindFilter.EXPENSE -> OperationKindFilter.INCOME
                else -> null
            },
        )
    }

    /** Drops what came from analytics: the selection, the transfer mode and an unknown kind. */
    fun clearAnalyticsScope() = change(SearchChips()) {
        // A known kind is kept. Only an unknown one is dropped, together with the selection and
        // the transfer mode.
        it.copy(selection = null, selectionName = null, transferMode = null, kind = it.kind?.takeIf(OperationKindFilter::isKnown))
    }

    fun retry() {
        if (retryGate.isReady()) search()
    }

    private fun change(chips: SearchChips, allTime: Boolean? = null, edit: (OperationsFilter) -> OperationsFilter) {
        _state.update {
            // A null allTime keeps the previous mode. chips marks the chip just edited until the
            // response resets it, and selectionDropped is cleared because the user has changed the
            // filter.
            it.copy(filter = edit(it.filter), allTime = allTime ?: it.allTime, chips = chips, sheet = null, selectionDropped = false)
        }
        search()
    }

    private fun search(debounceMs: Long = 0) {
        job?.cancel()
        // With no filters, the result resets to Initial right away, without waiting for the
        // debounce, and the previous job has already been cancelled.
        if (!_state.value.hasFilters) {
            _state.update { it.copy(result = SearchResult.Initial, refreshing = false, chips = SearchChips(), windowFrom = null, errorPresentation = null) }
            return
        }
        job = viewModelScope.launch {
            delay(debounceMs)
            // The state is read after the delay, so the request uses the latest filter typed
            // during the debounce.
            val asked = _state.value
            _state.update { it.copy(refreshing = true, errorPresentation = null, requestRetryable = null) }
            try {
                val page = api.listOperations(OperationsQuery(filter = asked.filter, allTime = asked.allTime))
                val zone = page.sourceZone()
                _state.update {
                    // The count is the size of this page. earlier is true when the server returned
                    // a cursor for older items.
                    it.copy(
                        result = SearchResult.Found(page.items, page.items.size, page.range, zone, earlier = page.nextBefore != null),
                        windowFrom = OperationFormat.defaultWindowStart(page.range, asked.filter, asked.allTime),
                        refreshing = false,
                        chips = SearchChips(),
                        sourceZoneUnsupported = false,
                    )
                }
            } catch (e: AppError) {
                retryGate.record(e)
                val code = (e as? AppError.Api)?.code
                // This path runs only while a selection is present. The retried search has none,
                // so this branch cannot repeat for the same request.
                if (code == "SELECTION_NOT_FOUND" && asked.filter.selection != null) {
                    // The analytics selection is gone: search on without it and say so.
                    _state.update { it.copy(filter = it.filter.copy(selection = null, selectionName = null), selectionDropped = true) }
                    // search() cancels this same job as it starts the next one. The return that
                    // follows means nothing more runs here.
                    search()
                    return@launch
                }
                _state.update {
                    it.copy(
                        result = SearchResult.Failed(connection = e is AppError.Offline),
                        refreshing = false,
                        chips = SearchChips(),
                        sourceZoneUnsupported = code == "LOCAL_TIME_ZONE_UNSUPPORTED",
                        errorPresentation = e.presentation,
                        requestRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

    private companion object {
        const val QUERY_DEBOUNCE_MS = 400L
    }
}
