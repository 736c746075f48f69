package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Строка рейтинга: [value] в единицах [valueKind], доля [share] от 0 до 1. */
@Serializable
data class RankedItem(
    val id: String? = null,
    val icon: String? = null,
    val title: String,
    val note: String? = null,
    val value: Double,
    val valueKind: ValueKind? = null,
    val share: Double? = null,
    val plainPercent: Boolean = false,
    val action: BlockAction? = null,
)
