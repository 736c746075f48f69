package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Категория каталога. [kinds] — виды операций, к которым она подходит; [assignable] — можно ли
 * выбрать её вручную; [isSystem] — системная (см. [SystemCategories]).
 */
@Serializable
data class Category(
    val id: String,
    val name: String,
    val icon: String,
    val kinds: Set<CategoryKind>,
    val isSystem: Boolean = false,
    val assignable: Boolean = true,
)
