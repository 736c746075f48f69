package ru.fenvalin.pf.feature.operations.impl.ui

import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.common.time.DateRange

/** What the last search gave. */
internal sealed interface SearchResult {
    /** Nothing searched yet: no query and no filter. */
    data object Initial : SearchResult

    /**
     * The operations found in [range], counted in [sourceZone]; [earlier] tells that operations
     * older than the searched window exist.
     */
    data class Found(
        val items: List<OperationItem>,
        val totalCount: Int,
        val range: DateRange?,
        val sourceZone: ZoneId?,
        val earlier: Boolean,
    ) : SearchResult

    /** The search failed; [connection] when no answer came at all. */
    data class Failed(val connection: Boolean) : SearchResult
}

/** The chips whose change is being searched for: each stays shown, with a spinner, until then. */
internal data class SearchChips(
    val period: Boolean = false,
    val category: Boolean = false,
    val amount: Boolean = false,
    val kind: Boolean = false,
)

/** What the search's chips, links and retry buttons do. */
internal data class SearchActions(
    val openSheet: (SearchSheet) -> Unit,
    val toggleKind: () -> Unit,
    val clearAnalyticsScope: () -> Unit,
    val searchAllTime: () -> Unit,
    val retry: () -> Unit,
)
