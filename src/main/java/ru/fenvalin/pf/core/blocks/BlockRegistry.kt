package ru.fenvalin.pf.core.blocks

import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType

/**
 * Реестр рендереров — по `BlockType` → рендерер.
 *
 * [fallback] — рендерер для блоков, которые не взял рендерер своего типа (нет такого, версия
 * блока выше поддерживаемой или его prepare вернул `null`).
 */
class BlockRegistry(
    renderers: List<BlockRenderer>,
    private val fallback: BlockRenderer? = null,
) {
    /**
     * With associateBy, if two renderers share a type, the later one in the list wins.
     */
    private val byType: Map<BlockType, BlockRenderer> = renderers.associateBy { it.type }

    /** "code@ver" по всем рендерерам, отсортированным по коду типа, через запятую. */
    val supports: String =
        renderers.sortedBy { it.type.code }.joinToString(",") { "${it.type.code}@${it.version}" }

    /**
     * Дешёвый prepare; к отрисовке блока добавляется строка пояснения, если у блока есть `helpText`.
     * `null`, если ни рендерер типа, ни [fallback] блок не взяли.
     */
    fun prepare(block: Block): PreparedBlock? {
        // The fallback is tried when the block's v exceeds the renderer's version, or when the
        // renderer's prepare returns null.
        val draw = byType[block.type]?.takeIf { block.v <= it.version }?.prepare(block)
            ?: fallback?.prepare(block) ?: return null
        return PreparedBlock(block) { ctx ->
            draw(ctx)
            // The help row is drawn after the block body. Its tag uses the block id, or the type
            // code when id is null.
            block.helpText?.takeIf { it.isNotBlank() }?.let { help ->
                BlockHelpRow(help, block.title ?: "Пояснение", ctx.tags.block(block.id ?: block.type.code))
            }
        }
    }

    /** Prepare всех блоков ответа; неподготовленные — отброшены. */
    fun prepareAll(blocks: List<Block>): List<PreparedBlock> = blocks.mapNotNull(::prepare)
}
