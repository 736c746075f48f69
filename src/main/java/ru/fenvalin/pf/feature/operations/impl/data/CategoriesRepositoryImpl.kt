/*
 * Keeps the category list from CategoriesApi in memory after the first successful read and returns
 * it until a caller forces a refresh; a mutex runs one read at a time, so concurrent callers wait
 * and then reuse the result.
 */
package ru.fenvalin.pf.feature.operations.impl.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.CategoriesApi
import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository

/** The category catalog, read once and kept until a refresh is asked for. */
@Singleton
class CategoriesRepositoryImpl @Inject constructor(
    private val api: CategoriesApi,
) : CategoriesRepository {
    private val mutex = Mutex()
    private var cached: List<Category>? = null

    override suspend fun categories(forceRefresh: Boolean): List<Category> = mutex.withLock {
        // If listCategories throws, the also block never runs, so the previously cached list stays
        // in place.
        cached?.takeUnless { forceRefresh }
            ?: api.listCategories().categories.also { cached = it }
    }
}
