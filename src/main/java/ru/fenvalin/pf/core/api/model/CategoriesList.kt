/*
 * Serializable wrapper that carries a list of categories as one object.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesList(val categories: List<Category>)
