package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.ChartKind
import ru.fenvalin.pf.core.api.model.ValueKind

/**
 * Native-Compose renderer for [BlockType.CHART], registered at `version = 1`.
 *
 *  - If `data` decodes and `kind == BAR` with a non-UNKNOWN `valueKind`,
 *    a bar-chart card ([ChartCard]) is drawn.
 *  - Any other payload falls back to [AltTextRenderer].
 *  - Without data (`status.hasData == false`) the explicit [ChartState]
 *    indicator is drawn instead.
 */
internal object ChartRenderer : BlockRenderer {
  override val type = BlockType.CHART
  override val version: Int = 1

  override fun prepare(block: Block): (@Composable (BlockContext) -> Unit)? {
    // No data: show the explicit chart state.
    if (!block.status.effective.hasData) {
      // Checked before decoding, so a block without data never reaches the payload or the alt-text
      // fallback.
      return { ctx -> ChartState(block, ctx) }
    }

    // A failed decode and a payload that is not BAR or has UNKNOWN valueKind both yield null here
    // and go to AltTextRenderer.
    val data = block.decode(ChartData.serializer())
      ?.takeIf { it.kind == ChartKind.BAR && it.valueKind != ValueKind.UNKNOWN }
    if (data != null) {
      return { ctx -> ChartCard(block, data, ctx) }
    }

    // Not natively drawable: fall back to the alt-text renderer.
    return AltTextRenderer.prepare(block)
  }
}
