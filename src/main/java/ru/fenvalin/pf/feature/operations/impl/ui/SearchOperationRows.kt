/*
 * Draws one OperationRow per row model, in list order. A click looks up the full OperationItem by
 * the row's id and opens it, and does nothing if the map lacks that id.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.feature.operations.impl.domain.RowModel

@Suppress("FunctionNaming")
@Composable
internal fun SearchOperationRows(
    rows: List<RowModel>,
    operationsById: Map<String, OperationItem>,
    onOpenOperation: (OperationItem) -> Unit,
) {
    rows.forEach { row ->
        OperationRow(
            model = row,
            onClick = { operationsById[row.id]?.let(onOpenOperation) },
            showDivider = row != rows.last(),
        )
    }
}
