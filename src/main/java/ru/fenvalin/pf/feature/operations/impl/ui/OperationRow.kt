package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.designsystem.components.PfTransactionRow
import ru.fenvalin.pf.feature.operations.impl.domain.RowModel

/** One operation of the search results, drawn from its [RowModel]. */
@Composable
internal fun OperationRow(model: RowModel, onClick: () -> Unit, showDivider: Boolean) {
    PfTransactionRow(
        icon = model.icon,
        title = model.title,
        subtitle = model.subtitle,
        amount = model.amount,
        modifier = Modifier.testTag("operations.search.row"),
        income = model.income,
        muted = model.muted,
        note = model.note,
        onClick = onClick,
        divider = showDivider,
    )
}
