/*
 * Renders typed block data as Compose UI: key-value rows, a two-column tile grid, a ranked list
 * with bars and an expand link, and an insight card with an optional item list. Each renderer
 * takes the Block, its typed data and a BlockContext. Numbers are formatted through
 * BlockFormat.value with the context currency, and actions become click handlers through clickOf.
 * Expansion state is read from ctx.expanded and changed only through ctx.onToggleExpanded, so the
 * ranked list's visible slice follows whatever the context reports on the next recomposition.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.InsightCardData
import ru.fenvalin.pf.core.api.model.InsightItem
import ru.fenvalin.pf.core.api.model.ListStyle
import ru.fenvalin.pf.core.api.model.RankedListData
import ru.fenvalin.pf.core.api.model.RowsData
import ru.fenvalin.pf.core.api.model.TileGroupData
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.InsightState
import ru.fenvalin.pf.core.designsystem.components.PfAmountText
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfDataRow
import ru.fenvalin.pf.core.designsystem.components.PfDivider
import ru.fenvalin.pf.core.designsystem.components.PfInsightCard
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.components.ValueTone
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Обработчик нажатия для действия блока, если оно применимо к тапу. */
internal fun BlockContext.clickOf(block: Block, action: BlockAction?): (() -> Unit)? {
    // When BlockLayout.tapAction yields null, the function returns null, so the caller renders the
    // row without a click handler; otherwise onAction receives the action tapAction returned, not
    // the raw one.
    val a = BlockLayout.tapAction(action) ?: return null
    return { onAction(block, a) }
}

@Composable
fun BlockRows(block: Block, data: RowsData, ctx: BlockContext) {
    // The formatted value wins over r.text; a row where both are null is dropped entirely.
    val rows = data.rows.mapNotNull { r ->
        val t = BlockFormat.value(r.value, r.valueKind, ctx.currency) ?: r.text
        t?.let { r to it }
    }
    // The divider test uses the filtered list, so the last row actually drawn has no divider even
    // when later source rows were dropped.
    rows.forEachIndexed { index, (r, text) ->
        PfDataRow(
            label = r.label,
            value = text,
            sublabel = r.sublabel,
            onClick = ctx.clickOf(block, r.action),
            divider = index < rows.lastIndex,
        )
    }
}

@Composable
internal fun Tiles(block: Block, data: TileGroupData, ctx: BlockContext) {
    val d = PfTheme.dimens
    // Ряды по 2 плитки; последняя в нечётном ряду занимает всю ширину.
    Column(verticalArrangement = Arrangement.spacedBy(d.space4)) {
        // Example: 5 tiles chunk into [2, 2, 1]; the lone tile in the last row is the only child
        // with weight 1f, so it takes the full row width.
        data.tiles.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(d.space4),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { tile ->
                    BlockTile(
                        block = block, tile = tile, ctx = ctx,
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
            }
        }
    }
}

@Composable
internal fun RankedList(block: Block, data: RankedListData?, ctx: BlockContext) {
    val d = PfTheme.dimens
    val c = PfTheme.colors
    // The title is drawn before the empty check, so an empty list still shows its heading.
    block.title?.let { PfSectionTitle(it); Spacer(Modifier.height(d.space2)) }

    if (data == null || data.items.isEmpty()) {
        // Fallback order is the data's emptyText, then the block's emptyText, then the lock text;
        // if all three are null, nothing is drawn under the title.
        val text = data?.emptyText ?: block.emptyText ?: BlockFormat.lockText(block.lock)
        if (text != null) Text(text = text, style = PfTheme.type.body, color = c.textMuted)
        return
    }

    // Плоский список: без «итого» и баров, значение с примечанием.
    if (data.style == ListStyle.PLAIN) {
        PfCard {
            // A plus sign is requested only for plainPercent items, and a value that fails to
            // format becomes an empty string rather than dropping the row.
            data.items.forEachIndexed { index, item ->
                val v = BlockFormat.value(item.value, item.valueKind, ctx.currency, showPlus = item.plainPercent) ?: ""
                // Zero and negative values keep the default tone even when plainPercent is set.
                val tone = if (item.plainPercent && item.value > 0) ValueTone.POSITIVE else ValueTone.DEFAULT
                PfDataRow(
                    label = item.title,
                    value = v,
                    sublabel = item.note,
                    tone = tone,
                    onClick = ctx.clickOf(block, item.action),
                    divider = index < data.items.lastIndex,
                    modifier = Modifier.testTag(ctx.tags.item(block.id ?: "")),
                )
            }
        }
        // Returning here means the plain style never draws the total, the bars, the expand link or
        // the ctx.decorate wrapper.
        return
    }

    // Строка «итого» над списком.
    data.total?.let { tot ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(d.space3),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = tot.label.orEmpty(),
                style = PfTheme.type.body,
                color = c.textMuted,
                modifier = Modifier.weight(1f).alignByBaseline(),
            )
            // If the total fails to format, only the muted label is shown; alignByBaseline lines
            // up the label text with the amount text despite their different styles.
            BlockFormat.value(tot.value, tot.valueKind, ctx.currency)?.let {
                PfAmountText(it, PfTheme.type.amountMd, c.text, Modifier.alignByBaseline())
            }
        }
    }

    // Свёрнутый список по visibleCount + ссылка раскрытия.
    val id = block.id.orEmpty()
    val expanded = id in ctx.expanded
    val vis = data.visibleCount
    // Example: 7 items with visibleCount 3 show 3 items while collapsed and all 7 once expanded; a
    // null visibleCount always shows everything.
    val shown = if (expanded || vis == null) data.items else data.items.take(vis)
    // The maximum is taken over all items, not just the shown ones, so bars keep their scale when
    // the list expands; the early return guarantees a non-empty list for maxOf. The floor of 1.0
    // keeps small values small: with values 0.4 and 0.2 the fractions are 0.4 and 0.2, not 1.0 and
    // 0.5.
    val maxVal = data.items.maxOf { it.value }.coerceAtLeast(1.0)

    ctx.decorate(block) {
        Column {
            Spacer(Modifier.height(d.space2))
            PfCard {
                shown.forEachIndexed { index, item ->
                    val frac = (item.value / maxVal).toFloat().coerceIn(0f, 1f)
                    // Ranks are 1-based positions in the shown slice; the fraction computed above
                    // is clamped to 0..1, so a negative value draws an empty bar.
                    RankedRow(
                        modifier = Modifier.testTag(ctx.tags.item(id)),
                        rank = index + 1, title = item.title, note = item.note,
                        value = BlockFormat.value(item.value, item.valueKind, ctx.currency) ?: "",
                        barFraction = frac,
                        barTrackColor = c.border,
                        barFillColor = c.text,
                        rankColor = c.textFaint,
                        showDivider = index < shown.lastIndex,
                        onClick = ctx.clickOf(block, item.action),
                    )
                }
            }
        }
    }

    // Ссылка раскрытия под списком.
    if (vis != null && data.items.size > vis) {
        // The link appears only when the items outnumber visibleCount. It reads "Свернуть" while
        // expanded and otherwise the moreLabel, falling back to "Все".
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // remember keyed on ctx and id keeps the same lambda across recompositions until
            // either key changes.
            PfLink(
                text = if (expanded) "Свернуть" else (data.moreLabel ?: "Все"),
                onClick = remember(ctx, id) { { ctx.onToggleExpanded(id) } },
                modifier = Modifier.testTag(ctx.tags.more(id)),
            )
        }
    }
}

@Composable
internal fun InsightCard(block: Block, data: InsightCardData, ctx: BlockContext) {
    val d = PfTheme.dimens
    val effective = block.status.effective
    // READY and TENTATIVE map directly, NONE and UNAVAILABLE both show the empty state, and every
    // other status falls through to the locked state.
    val insightState = when (effective) {
        BlockStatus.READY -> InsightState.READY
        BlockStatus.TENTATIVE -> InsightState.TENTATIVE
        BlockStatus.NONE, BlockStatus.UNAVAILABLE -> InsightState.EMPTY
        else -> InsightState.LOCKED
    }

    // Список с действием на строку — карточка с разделителями и кнопкой.
    val listed = data.itemsMore != null || data.items.any { it.button != null }

    // The value is formatted only when the effective status has data, with approx passed through.
    // The empty state swaps in the block's emptyText for the description. The content slot is null
    // unless there is data and at least one item or an itemsMore summary, so a card with data but
    // no items has no list area.
    PfInsightCard(
        icon = data.icon,
        title = data.title,
        // Значение — только когда у блока есть данные.
        value = if (effective.hasData) BlockFormat.value(data.value, data.valueKind, ctx.currency, data.approx) else null,
        description = if (insightState == InsightState.EMPTY) block.emptyText else data.description,
        state = insightState,
        lockReason = BlockFormat.lockText(block.lock),
        testTag = ctx.tags.chart(block.id ?: data.title),
        onCtaClick = ctx.clickOf(block, block.action),
        content = if (effective.hasData && (data.items.isNotEmpty() || data.itemsMore != null)) {
            {
                // The listed layout is chosen when an itemsMore summary exists or any item carries
                // a button. It draws a divider at the top and one after each item, so every entry,
                // with its button, sits between two dividers.
                if (listed) {
                    Column(Modifier.padding(top = d.space2)) {
                        PfDivider()
                        // Каждая строка с разделителем под ней; кнопка действия — отдельно под строкой.
                        data.items.forEach { item ->
                            PfDataRow(
                                label = item.title,
                                value = itemValue(item, ctx).orEmpty(),
                                sublabel = item.sublabel,
                                onClick = ctx.clickOf(block, item.action),
                                divider = false,
                                modifier = Modifier.testTag(ctx.tags.item(block.id ?: "")),
                            )
                            // Items whose button BlockLayout.usable rejects get no button, only
                            // the row and its divider.
                            BlockLayout.usable(item.button)?.let { a ->
                                // Кнопка сдвинута влево на space4.
                                Box(Modifier.offset(x = -d.space4)) {
                                    val hideLabel = a.label ?: "Скрыть"
                                    // The semantics lambda is remembered per label and item. Its
                                    // description joins the button label and the item title, for
                                    // example "Скрыть — <title>" when the action has no label, so
                                    // screen readers can tell apart repeated hide buttons.
                                    val hideDesc = remember<SemanticsPropertyReceiver.() -> Unit>(hideLabel, item) {
                                        { contentDescription = "$hideLabel — ${item.title}" }
                                    }
                                    // Unlike rows, the button calls onAction with the usable
                                    // action directly rather than going through clickOf and
                                    // tapAction.
                                    PfButton(
                                        text = hideLabel,
                                        onClick = remember(ctx, block, a) { { ctx.onAction(block, a) } },
                                        variant = ButtonVariant.GHOST,
                                        modifier = Modifier.semantics(properties = hideDesc),
                                    )
                                }
                            }
                            // This divider follows the button when there is one, so the button
                            // stays grouped with its own row above the line.
                            PfDivider()
                        }
                        // Итоговая строка «ещё …» — без обработчика нажатия.
                        data.itemsMore?.let { more ->
                            PfDataRow(
                                label = more.label.orEmpty(),
                                value = BlockFormat.value(more.value, more.valueKind, ctx.currency).orEmpty(),
                                divider = false,
                                tone = ValueTone.MUTED,
                                modifier = Modifier.testTag(ctx.tags.more(block.id ?: "")),
                            )
                        }
                    }
                } else {
                    // The compact layout draws rows with no dividers and no test tags, relying on
                    // the card's own framing.
                    data.items.forEach { item ->
                        PfDataRow(
                            label = item.title,
                            value = itemValue(item, ctx).orEmpty(),
                            sublabel = item.sublabel,
                            onClick = ctx.clickOf(block, item.action),
                            divider = false,
                        )
                    }
                }
            }
        } else null,
    )
}

/** Значение элемента с необязательным суффиксом valueSuffix. */
private fun itemValue(item: InsightItem, ctx: BlockContext): String? =
    BlockFormat.value(item.value, item.valueKind, ctx.currency)?.let { v ->
        item.valueSuffix?.let { "$v $it" } ?: v
    }
