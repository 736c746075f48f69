package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Only items is required when decoding; a missing total, visibleCount, moreLabel or emptyText
 * becomes null, and a missing style becomes BARS.
 */
@Serializable
data class RankedListData(
    /* Общая сумма блока. */
    val total: BlockValue? = null,
    @Serializable(with = RankedItemList::class)
    val items: List<RankedItem>,
    /* Сколько строк показывать сразу; остальные — по кнопке разворота. */
    val visibleCount: Int? = null,
    /* Подпись кнопки разворота, напр. "Показать ещё 2". */
    val moreLabel: String? = null,
    val emptyText: String? = null,
    val style: ListStyle = ListStyle.BARS
)
