package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Данные одной группы плиток.
 *
 * @property tiles Список плиток в группе, читается через [TileList].
 */
@Serializable
data class TileGroupData(
    @Serializable(with = TileList::class)
    val tiles: List<Tile>,
)
