/*
 * Turns a heading block into a composable that shows its decoded text as a section title, or
 * yields null when the payload can't be decoded.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.HeadingData
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle

object HeadingRenderer : BlockRenderer {
    override val type = BlockType.HEADING
    override val version = 1
    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        // Decoding happens once here, outside composition, so the lambda only captures the decoded
        // data.
        val d = block.decode(HeadingData.serializer()) ?: return null
        return {
            PfSectionTitle(d.text)
        }
    }
}
