/*
 * Returns null when decoding the payload as TextData gives null, so nothing is rendered; otherwise
 * the lambda ignores its BlockContext and reads theme colour and lead style only when composed.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.TextData
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Renders a [BlockType.TEXT] block: its Markdown text as lead-styled text.
 */
object TextRenderer : BlockRenderer {
    override val type: BlockType = BlockType.TEXT
    override val version: Int = 1

    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        // Decoding runs once here, not inside the lambda, so each recomposition reuses the same
        // data.
        val data = block.decode(TextData.serializer()) ?: return null
        return {
            Text(
                text = BlockMarkdown.annotated(data.text),
                color = PfTheme.colors.text,
                style = PfTheme.type.lead,
            )
        }
    }
}
