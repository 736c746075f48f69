/*
 * Renders one operation row of the feed or the search results from a prepared RowModel.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.designsystem.components.PfTransactionRow
import ru.fenvalin.pf.feature.operations.impl.domain.RowModel

/** One operation of the feed or the search results, drawn from its [RowModel]. */
@Composable
internal fun OperationRow(
    model: RowModel,
    onClick: () -> Unit,
    showDivider: Boolean,
    tag: String = "operations.search.row",
) {
    // Every display field comes straight from the model; the caller sets the divider and the test
    // tag, which defaults to the search row tag.
    PfTransactionRow(
        icon = model.icon,
        title = model.title,
        subtitle = model.subtitle,
        amount = model.amount,
        modifier = Modifier.testTag(tag),
        income = model.income,
        muted = model.muted,
        note = model.note,
        onClick = onClick,
        divider = showDivider,
    )
}
