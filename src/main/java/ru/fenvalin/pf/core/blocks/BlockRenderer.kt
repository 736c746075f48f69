package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType

/**
 * Рендерер блока. [prepare] — дёшево, вызывается заранее; результат — `Composable`-колбэк,
 * `null` = скипнуть блок.
 */
interface BlockRenderer {
    /** Тип, под который делается рендерер. */
    val type: BlockType

    /** На какую версию формата `data` этого типа написан рендерер. `block.v > version` → блок нельзя отобразить. */
    val version: Int

    /** Дёшево: разобрать блок и вернуть отрисовку (`null` → скип). */
    fun prepare(block: Block): (@Composable (BlockContext) -> Unit)?
}
