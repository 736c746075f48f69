package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.api.model.CategoriesList

/** Каталог категорий (только чтение). */
interface CategoriesApi {
    /**
     * Takes no filters and returns the whole catalog.
     */
    suspend fun listCategories(): CategoriesList
}
