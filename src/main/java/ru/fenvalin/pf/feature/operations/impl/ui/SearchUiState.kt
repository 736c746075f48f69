/*
 * Immutable search screen state; hasFilters and onlyQuery are computed from filter and allTime on
 * each read, not stored.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import java.time.LocalDate

import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Every field except chips has a default, so a fresh state needs only chips; onlyQuery is also
 * true for an empty filter while allTime is off.
 */
internal data class SearchUiState(
    val filter: OperationsFilter = OperationsFilter(),
    val allTime: Boolean = false,
    val result: SearchResult = SearchResult.Initial,
    val refreshing: Boolean = false,
    val chips: SearchChips,
    val sheet: SearchSheet? = null,
    val categories: List<Category> = emptyList(),
    val selectionDropped: Boolean = false,
    val sourceZoneUnsupported: Boolean = false,
    val windowFrom: LocalDate? = null,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
) {
    /** Заданы фильтры или включён поиск за всё время. */
    val hasFilters: Boolean get() = !filter.isEmpty() || allTime

    /** Кроме текста запроса, фильтров нет. */
    val onlyQuery: Boolean
        get() = filter.copy(searchText = null).isEmpty() && !allTime
}
