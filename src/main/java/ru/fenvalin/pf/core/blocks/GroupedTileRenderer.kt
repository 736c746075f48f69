package ru.fenvalin.pf.core.blocks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.TileGroupDataV2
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
      val label = BlockFormat.lockText(block.lock) ?: "Пока недоступно"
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
