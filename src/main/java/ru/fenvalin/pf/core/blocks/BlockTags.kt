package ru.fenvalin.pf.core.blocks

/**
 * Именование тест-/UI-тегов блоков. Префикс секции отделяет теги разных секций, чтобы одинаковые
 * id блоков и плиток в них не давали дублей тегов.
 *
 * @param prefix секция-скоуп для тегов.
 */
open class BlockTags(private val prefix: String) {
    /** Тег контейнера блока. */
    open fun block(id: String) = "$prefix.block.$id"

    /** Тег плитки. */
    open fun tile(id: String) = "$prefix.tile.$id"

    /** Тег элементов многоэлементного блока. */
    open fun item(blockId: String) = "$prefix.$blockId.item"

    /** Тег элемента «ещё» блока. */
    open fun more(blockId: String) = "$prefix.$blockId.more"

    /** Тег графика блока. */
    open fun chart(blockId: String) = "$prefix.chart.$blockId"
}
