/*
 * Decodes the block's rows data when preparing, and returns null when decoding fails, so nothing
 * is drawn for that block.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.RowsData
import ru.fenvalin.pf.core.designsystem.components.PfCard

/** `rows` — the block's rows inside a `PfCard`. */
object RowsRenderer : BlockRenderer {
    override val type = BlockType.ROWS
    override val version = 1
    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        val data = block.decode(RowsData.serializer()) ?: return null
        // The lambda captures the already-decoded data, so it is not decoded again when the card
        // is drawn.
        return { ctx ->
            PfCard {
                BlockRows(block, data, ctx)
            }
        }
    }
}
