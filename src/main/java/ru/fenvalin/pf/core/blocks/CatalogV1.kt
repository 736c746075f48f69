package ru.fenvalin.pf.core.blocks

/**
 * Каталог блоков v1 — закрытый набор рендереров.
 *
 * [registry] — реестр v1, построенный из [renderers] и [AltTextRenderer].
 */
object CatalogV1 {
    /**
     * Shared by every registry() call; each call builds a new BlockRegistry from this list plus
     * AltTextRenderer.
     */
    val renderers: List<BlockRenderer> =
        listOf(
            HeadingRenderer,
            TextRenderer,
            RowsRenderer,
            ChartRenderer,
            GroupedTileRenderer,
            RankedListRenderer,
            InsightCardRenderer,
        )

    /** Реестр каталога v1: [renderers] плюс [AltTextRenderer]. */
    fun registry(): BlockRegistry = BlockRegistry(renderers, AltTextRenderer)
}
