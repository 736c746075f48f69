/*
 * Declares a suspending contract for loading the category list, optionally refreshed.
 */
package ru.fenvalin.pf.feature.operations.api

import ru.fenvalin.pf.core.api.model.Category

/** Каталог категорий. */
interface CategoriesRepository {
    suspend fun categories(forceRefresh: Boolean = false): List<Category>
}
