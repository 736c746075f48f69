/*
 * Returns the fixed category list from MockCategories to a signed-in caller after the simulated
 * network delay, without reading any per-user state.
 */
package ru.fenvalin.pf.mock.api

import ru.fenvalin.pf.core.api.CategoriesApi
import ru.fenvalin.pf.core.api.model.CategoriesList
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.domain.MockCategories

internal class MockCategoriesApi(private val backend: MockBackend) : CategoriesApi {
    override suspend fun listCategories(): CategoriesList {
        backend.simulateNetwork()
        backend.requireSession()
        return CategoriesList(MockCategories.all)
    }
}
