/*
 * Draws one labelled group of search result rows as a transaction group, leaving the rows
 * themselves to SearchOperationRows.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.designsystem.components.PfTransactionGroup
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.feature.operations.impl.domain.RowModel

@Composable
internal fun LazyItemScope.SearchGroupItem(
    index: Int,
    d: PfDimens,
    label: String,
    rows: List<RowModel>,
    operationsById: Map<String, OperationItem>,
    onOpenOperation: (OperationItem) -> Unit,
) {
    // Index 0 marks the first group: it alone gets top padding and first = true, so later groups
    // sit directly below the one before.
    PfTransactionGroup(
        label = label,
        modifier = if (index == 0) Modifier.padding(top = d.space3) else Modifier,
        first = index == 0,
    ) {
        SearchOperationRows(rows, operationsById, onOpenOperation)
    }
}
