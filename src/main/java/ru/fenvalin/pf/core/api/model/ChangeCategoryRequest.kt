package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Смена категории операции, совершённой в [occurredAt]. */
@Serializable
data class ChangeCategoryRequest(
    val categoryId: String,
    val occurredAt: String,
)
