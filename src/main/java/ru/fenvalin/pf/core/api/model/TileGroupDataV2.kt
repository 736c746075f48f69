package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Данные сгруппированной коллекции секций.
 *
 * @property groups Список секций [TileGroupSection], читается через [TileGroupSectionList].
 */
@Serializable
data class TileGroupDataV2(
    @Serializable(with = TileGroupSectionList::class)
    val groups: List<TileGroupSection>,
)
