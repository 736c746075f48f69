package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Карточка страницы «Инсайты».
 *
 * @param value числовое значение карточки, null если его нет;
 * @param valueKind смысл [value];
 * @param approx true → сумма приближённая, иначе точная;
 * @param description текст под заголовком карточки;
 * @param itemsMore дополнительные строки к [items].
 */
@Serializable
data class InsightCardData(
    val icon: String,
    val title: String,
    val badge: String? = null,
    val value: Double? = null,
    val valueKind: ValueKind? = null,
    /** true → сумма приближённая. false → точная. */
    val approx: Boolean = false,
    val description: String? = null,
    @Serializable(with = InsightItemList::class)
    val items: List<InsightItem> = emptyList(),
    val itemsMore: BlockValue? = null,
)
