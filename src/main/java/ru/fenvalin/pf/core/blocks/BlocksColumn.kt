package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.fenvalin.pf.core.api.model.Block

/**
 * Колонка [PreparedBlock]s с интервалами [spacing] между соседними блоками и отметкой показа.
 *
 * Каждому блоку с id ставится `Modifier.testTag(ctx.tags.block(id))`. Показ: [onShown] вызывается
 * эффектом, привязанным к (id, [exposureKey]) — при смене [exposureKey] эффект срабатывает снова.
 * Без id (анонимный блок) — рендер без testTag/exposure.
 */
@Composable
fun BlocksColumn(
    blocks: List<PreparedBlock>,
    ctx: BlockContext,
    spacing: (prev: Block?, next: Block) -> Dp,
    exposureKey: Any? = null,
    onShown: (Block) -> Unit = {},
) {
    blocks.forEachIndexed { index, block ->
        val prev = blocks.getOrNull(index - 1)?.block
        // The first block gets null as prev; a gap of zero or less adds no Spacer.
        val gap = spacing(prev, block.block)
        if (gap > 0.dp) Spacer(Modifier.height(gap))
        val id = block.block.id
        // Blocks with an id keep their state and effect when the list is reordered; anonymous
        // blocks are keyed by position, so their state follows the index.
        key(id ?: index) {
            // Анонимный блок (нет стабильного id) — без testTag, но рендерим.
            val tagged =
                Modifier
                    .fillMaxWidth()
                    .then(if (id != null) Modifier.testTag(ctx.tags.block(id)) else Modifier)
            Column(modifier = tagged, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                block.draw(ctx)
            }
            // Видимость: фиксируем показ блока один раз на (id, exposureKey) — см. kdoc.
            if (id != null) {
                // Runs again only when id or exposureKey changes or the block re-enters
                // composition; a new onShown lambda alone does not restart it.
                LaunchedEffect(id, exposureKey) { onShown(block.block) }
            }
        }
    }
}
