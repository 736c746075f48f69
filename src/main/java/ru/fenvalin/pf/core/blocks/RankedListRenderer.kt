package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.RankedListData

/** `ranked_list` — rows with proportional bars; the data is decoded only when the effective status has data. */
object RankedListRenderer : BlockRenderer {
    override val type = BlockType.RANKED_LIST
    override val version = 1

    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        val hasData = block.status.effective.hasData
        // Without data in the effective status, data stays null and the list still draws; with
        // data that fails to decode, nothing is prepared.
        val data = if (hasData) block.decode(RankedListData.serializer()) ?: return null else null
        return { ctx -> RankedList(block, data, ctx) }
    }
}
