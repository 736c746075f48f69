package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.TileGroupDataV2
import ru.fenvalin.pf.core.api.model.TileGroupSection
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Native renderer for grouped `tile_group` v2 payloads.
 *
 * Registered at BlockType.TILE_GROUP v2. v1 payloads, as well as unavailable
 * or empty-status blocks, delegate to [TileGroupRenderer]. v2 payloads with
 * no non-empty group return null.
 */
internal object GroupedTileRenderer : BlockRenderer {
  override val type = BlockType.TILE_GROUP
  override val version = 2

  override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
    // v1 payloads route to the original flat renderer.
    if (block.v == 1) return TileGroupRenderer.prepare(block)
    // Versions other than 1 and 2 get no renderer at all.
    if (block.v != version) return null

    // LOCKED is handled before the UNAVAILABLE/NONE delegation, so locked v2 blocks show only a
    // lock label.
    if (block.status.effective == BlockStatus.LOCKED) {
      // Fixed label when lockText gives null.
      val label = BlockFormat.lockText(block.lock) ?: BlockFormat.LOCKED_FALLBACK
      return {
        Text(
          text = label,
          style = PfTheme.type.body,
          color = PfTheme.colors.textMuted,
        )
      }
    }
    if (block.status.effective == BlockStatus.UNAVAILABLE ||
      block.status.effective == BlockStatus.NONE
    ) {
      return TileGroupRenderer.prepare(block)
    }

    // A failed decode and groups without tiles both reduce to an empty list, which yields null
    // below.
    val filled = block.decode(TileGroupDataV2.serializer())
      ?.groups
      ?.filter { it.tiles.isNotEmpty() }
      .orEmpty()
    if (filled.isEmpty()) return null

    return { ctx -> GroupedTiles(block, filled, ctx) }
  }
}

// Именованные группы плиток с необязательными заголовками. Плитки каждой группы раскладываются по 2 в ряд.
@Composable
fun GroupedTiles(block: Block, groups: List<TileGroupSection>, ctx: BlockContext) {
    val d = PfTheme.dimens
    // Группы разделены space6, внутри группы — space4; сумма в плитке может ужиматься до 10sp.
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
                        rowTiles.forEach { tile -> BlockTile(block, tile, ctx, modifier = Modifier.weight(1f).fillMaxHeight(), minAmountFontSize = 10.sp) }
                    }
                }
            }
        }
    }
}
