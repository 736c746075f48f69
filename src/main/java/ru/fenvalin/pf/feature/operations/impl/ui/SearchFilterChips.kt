/*
 * Builds the filter chips for operation search from the current filter and UI state. The period,
 * category, amount and kind chips each appear when their state.chips flag is set or the filter
 * already constrains that dimension, and they are selected only in the latter case. The flag also
 * switches on the loading look and, for all chips except kind, the dropdown look. Taps open the
 * matching sheet through SearchActions, except that the kind chip toggles and the scope chip
 * clears the analytics scope.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.designsystem.components.PfChip

@Suppress("FunctionNaming")
@Composable
internal fun SearchFilterChips(
    filter: OperationsFilter,
    state: SearchUiState,
    actions: SearchActions,
) {
    // All-time counts as an active period even when the filter has no from or to bound.
    val periodActive = filter.from != null || filter.to != null || state.allTime
    if (state.chips.period || periodActive) {
        PfChip(
            label = periodLabel(filter, state.allTime, (state.result as? SearchResult.Found)?.sourceZone),
            onClick = { actions.openSheet(SearchSheet.PERIOD) },
            modifier = Modifier.testTag("operations.search.chip.period"),
            selected = periodActive,
            dropdown = state.chips.period,
            loading = state.chips.period,
        )
    }
    if (state.chips.category || filter.categoryId != null) {
        // Falls back to the generic label when no loaded category has the filter's id.
        val name = state.categories.firstOrNull { it.id == filter.categoryId }?.name ?: "Категория"
        PfChip(
            label = name,
            onClick = { actions.openSheet(SearchSheet.CATEGORY) },
            modifier = Modifier.testTag("operations.search.chip.category"),
            selected = filter.categoryId != null,
            dropdown = state.chips.category,
            loading = state.chips.category,
        )
    }
    val amountActive = filter.amountFrom != null || filter.amountTo != null
    if (state.chips.amount || amountActive) {
        PfChip(
            label = amountLabel(filter),
            onClick = { actions.openSheet(SearchSheet.AMOUNT) },
            modifier = Modifier.testTag("operations.search.chip.amount"),
            selected = amountActive,
            dropdown = state.chips.amount,
            loading = state.chips.amount,
        )
    }
    // A kind that fails isKnown is treated as absent here, so the kind chip may stay hidden while
    // the scope chip below shows. With no known kind, the label reads expenses-only.
    val kind = filter.kind?.takeIf(OperationKindFilter::isKnown)
    if (state.chips.kind || kind != null) {
        PfChip(
            label = if (kind == OperationKindFilter.INCOME) "Только доходы" else "Только расходы",
            onClick = actions.toggleKind,
            modifier = Modifier.testTag("operations.search.chip.kind"),
            selected = kind != null,
            loading = state.chips.kind,
        )
    }
    // Scope carried over from analytics: a selection, a transfer mode or a kind the chips can't show.
    if (filter.selection != null || filter.transferMode != null || filter.kind != null && kind == null) {
        // Without selectionName, the label falls back to a generic analytics wording, and the
        // trailing cross marks a tap as clearing the scope.
        PfChip(
            label = "${filter.selectionName ?: "Как на «Аналитике»"}  ✕",
            onClick = actions.clearAnalyticsScope,
            modifier = Modifier.testTag("operations.search.chip.scope"),
            selected = true,
        )
    }
}
