package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block

/**
 * Result of a renderer’s [BlockRenderer.prepare]: the block plus its draw step.
 */
class PreparedBlock(val block: Block, val draw: @Composable (BlockContext) -> Unit)
