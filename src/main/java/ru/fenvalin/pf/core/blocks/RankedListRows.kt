/*
 * Draws each visible ranked item as a category bar in a spaced column. The caller passes the
 * visible slice and the largest positive value, which sizes every bar; chart and item test tags
 * are built from ctx.tags with the block id.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.RankedItem
import ru.fenvalin.pf.core.designsystem.components.PfCategoryBar
import ru.fenvalin.pf.core.designsystem.theme.PfDimens

/** Renders the visible ranked_list rows. */
@Composable
internal fun RankedListRows(
    d: PfDimens,
    visible: List<RankedItem>,
    ctx: BlockContext,
    id: String,
    maxPositive: Double,
    block: Block,
) {
    Column(verticalArrangement = Arrangement.spacedBy(d.space2), horizontalAlignment = Alignment.Start) {
        visible.forEachIndexed { index, item ->
            val valueText = BlockFormat.value(item.value, item.valueKind, ctx.currency) ?: ""
            // Bar fill is value / maxPositive, so 50 against a max of 200 gives 0.25, and zero or
            // negative values get an empty bar. Share 0.347 shows as "34%", because toInt
            // truncates.
            PfCategoryBar(
                chartId = ctx.tags.chart(id),
                index = index,
                icon = item.icon.orEmpty(),
                label = item.title + (if (item.note == null) "" else " · ${item.note}"),
                amount = valueText,
                percent = if (item.value > 0.0) (item.value / maxPositive).toFloat() else 0f,
                modifier = Modifier.testTag(ctx.tags.item(id)),
                share = item.share?.let { "${(it * 100).toInt()}%" },
                spoken = listOfNotNull(item.title, valueText, item.note).joinToString(", "),
                onClick = ctx.clickOf(block, item.action),
            )
        }
    }
}
