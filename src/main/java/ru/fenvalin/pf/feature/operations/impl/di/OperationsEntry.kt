/*
 * Adds the feed, search and operation-detail destinations to a navigation graph and turns each
 * screen's callbacks into Navigator calls. Both feed and search open an operation by building the
 * detail route from its id and a timestamp passed through OperationTimestamp.toWire. The feed also
 * leads to search and to the statements upload route.
 */
package ru.fenvalin.pf.feature.operations.impl.di

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.core.navigation.PfNavTypes
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes
import ru.fenvalin.pf.feature.operations.impl.domain.OperationTimestamp
import ru.fenvalin.pf.feature.operations.impl.ui.DetailScreen
import ru.fenvalin.pf.feature.operations.impl.ui.FeedScreen
import ru.fenvalin.pf.feature.operations.impl.ui.SearchScreen
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes

/** Регистрирует маршруты ленты/поиска/карточки операции. */
class OperationsEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.install(navigator: Navigator) {
        composable<OperationsRoutes.Feed> {
            FeedScreen(
                onSearch = { navigator.navigate(OperationsRoutes.Search()) },
                onOpenOperation = {
                    navigator.navigate(OperationsRoutes.Detail(it.id, OperationTimestamp.toWire(it.occurredAt)))
                },
                onUpload = { navigator.navigate(StatementsRoutes.Upload()) },
            )
        }
        // Only this route passes PfNavTypes.MAP, which type-safe navigation needs in order to
        // decode route arguments of custom types.
        composable<OperationsRoutes.Search>(typeMap = PfNavTypes.MAP) {
            SearchScreen(
                onBack = { navigator.back() },
                onOpenOperation = {
                    navigator.navigate(OperationsRoutes.Detail(it.id, OperationTimestamp.toWire(it.occurredAt)))
                },
            )
        }
        // The arguments are built by the feed and search callbacks above, so both must keep
        // producing the same id and wire timestamp.
        composable<OperationsRoutes.Detail> {
            DetailScreen(onBack = { navigator.back() })
        }
    }
}
