/*
 * Checks the block's effective status before its payload. UNAVAILABLE or NONE blocks show only
 * their optional empty text. Other blocks decode TileGroupData and hand it, with the block and
 * context, to Tiles.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.TileGroupData
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Tile group: renders the block's tiles, or its empty text when the block is
 * unavailable or has no status.
 */
object TileGroupRenderer : BlockRenderer {
    override val type: BlockType = BlockType.TILE_GROUP
    override val version: Int = 1

    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        val s = block.status.effective
        if (s == BlockStatus.UNAVAILABLE || s == BlockStatus.NONE) {
            // With no empty text, a status-less or unavailable block renders nothing and is not
            // decoded.
            val text = block.emptyText ?: return null
            return {
                Text(
                    text = text,
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.body,
                )
            }
        }
        val data = block.decode(TileGroupData.serializer()) ?: return null
        // An empty tile list also returns null, so no empty group is drawn.
        if (data.tiles.isEmpty()) return null
        return { ctx -> Tiles(block, data, ctx) }
    }
}
