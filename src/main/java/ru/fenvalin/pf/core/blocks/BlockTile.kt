/*
 * Draws one tile of a block as a design-system stat tile, showing either a locked placeholder or a
 * formatted value depending on whether the tile has data. Non-blank help text becomes a help
 * button that shares the tile's tag. A tap goes to the context's action handler together with the
 * owning block.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.Tile
import ru.fenvalin.pf.core.designsystem.components.PfStatTile

/**
 * STP-плитка блока на статистической плитке дизайн-системы [PfStatTile].
 *
 * Без данных (`status.hasData == false`) — плитка-заглушка с текстом [BlockFormat.lockText];
 * иначе — значение через [BlockFormat], тап — по действию из [BlockLayout.tapAction].
 */
@Composable
fun BlockTile(
    block: Block,
    tile: Tile,
    ctx: BlockContext,
    modifier: Modifier = Modifier,
    minAmountFontSize: TextUnit = 14.sp,
) {
    // Section-scoped tags keep equal tile ids in different sections apart; the same tag goes on
    // the tile and its help button.
    val tileTag = ctx.tags.tile(tile.id)
    // Null or blank help text leaves this null, so no help icon is shown.
    val help = tile.helpText?.takeIf { it.isNotBlank() }?.let { text ->
        @Composable { BlockHelpButton(text, tile.title, tileTag) }
    }
    if (!tile.status.hasData) {
        PfStatTile(
            title = tile.title,
            modifier = modifier.testTag(tileTag),
            isLock = true,
            lockText = BlockFormat.lockText(tile.lock),
            tileTag = tileTag,
            helpIcon = help,
        )
        // Without this return, the locked tile would be followed by a value tile.
        return
    }
    val tap = BlockLayout.tapAction(tile.action)
    // When tapAction returns null, onClick stays null and the tile does nothing on tap.
    PfStatTile(
        title = tile.title,
        value = BlockFormat.value(tile.value, tile.valueKind, ctx.currency, tile.approx, tile.showPlus),
        onClick = tap?.let { { ctx.onAction(block, it) } },
        modifier = modifier.testTag(tileTag),
        tileTag = tileTag,
        caption = tile.caption,
        amountValue = BlockFormat.spoken(tile.value, tile.valueKind, ctx.currency, tile.approx, tile.showPlus),
        minAmountFontSize = minAmountFontSize,
        helpIcon = help,
    )
}
