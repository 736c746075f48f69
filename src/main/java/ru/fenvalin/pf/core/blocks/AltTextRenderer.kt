package ru.fenvalin.pf.core.blocks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Рендер неизвестного блока по [Block.altText]:
 * текст показывается как обычный текст.
 *
 * Нет `altText` (или он пустой) → `prepare` = `null`, блок не рисуется.
 * Собственного дефолтного текста у клиента нет.
 */
public object AltTextRenderer : BlockRenderer {
    override val type: BlockType = BlockType.UNKNOWN
    override val version: Int = 1

    override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
        // Blank text counts as absent. Returning null means nothing is drawn for the block, not
        // even an empty Text.
        val altText = block.altText?.takeIf { it.isNotBlank() } ?: return null
        return {
            Text(
                text = altText,
                color = PfTheme.colors.text,
                style = PfTheme.type.body,
            )
        }
    }
}
