package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.TileGroupSection
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

// Именованные группы плиток с необязательными заголовками. Плитки каждой группы раскладываются по 2 в ряд.
@Composable
fun GroupedTiles(block: Block, groups: List<TileGroupSection>, ctx: BlockContext) {
    val d = PfTheme.dimens
    // Группы разделены space6, внутри группы — space4; плитки рисуются с уменьшенным тайтлом (10sp).
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(d.space6), horizontalAlignment = Alignment.Start) {
        groups.forEach { group ->
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(d.space4), horizontalAlignment = Alignment.Start) {
                // A local copy lets the isNullOrBlank check smart-cast the title to a non-null
                // String, so a null or blank title simply adds no header.
                val title = group.title
                if (!title.isNullOrBlank()) PfSectionTitle(title)
                // An odd tile count leaves a single tile in the last row, and weight(1f) stretches
                // it to full width: 5 tiles give rows of 2, 2 and 1. An empty tile list gives no
                // rows at all.
                group.tiles.chunked(2).forEach { rowTiles ->
                    // height(IntrinsicSize.Min) + fillMaxHeight на плитке: плитки в ряду тянутся до высоты самой высокой.
                    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(d.space4), verticalAlignment = Alignment.Top) {
                        rowTiles.forEach { tile -> BlockTile(block, tile, ctx, modifier = Modifier.weight(1f).fillMaxHeight(), captionScale = 10.sp) }
                    }
                }
            }
        }
    }
}
