package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.InsightCardData

/** `insight_card` — an insight card; falls back to alt text when the data can't be decoded. */
object InsightCardRenderer : BlockRenderer {
    override val type = BlockType.INSIGHT_CARD
    override val version = 1

    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        // When decoding fails, the alt-text renderer is used instead of returning null, so the
        // block still shows something.
        val data = block.decode(InsightCardData.serializer())
            ?: return AltTextRenderer.prepare(block)

        return { ctx -> InsightCard(block, data, ctx) }
    }
}
