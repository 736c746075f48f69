package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Одна секция внутри [TileGroupDataV2].
 *
 * @property title Заголовок секции, может отсутствовать.
 * @property tiles Список плиток в секции, читается через [TileList].
 */
@Serializable
data class TileGroupSection(
    @Serializable(with = TileList::class)
    val tiles: List<Tile>,
    val title: String? = null,
)
