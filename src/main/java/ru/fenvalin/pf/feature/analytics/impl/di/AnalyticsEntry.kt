/*
 * Registers the analytics screen under two navigation destinations: a root home with no parameters
 * and a period route carrying params. Each screen's actions are wired to navigator calls into
 * operations search, assistant chat and statement upload or unread lines.
 */
package ru.fenvalin.pf.feature.analytics.impl.di

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.core.navigation.PfNavTypes
import ru.fenvalin.pf.feature.analytics.api.AnalyticsRoutes
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsActions
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsScreen
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes

class AnalyticsEntry @Inject constructor() : FeatureEntry {

    override fun NavGraphBuilder.install(navigator: Navigator) {
        // Builds a new actions object for each destination, differing only in the back callback:
        // the home passes null, the period route passes navigator.back.
        fun actions(back: (() -> Unit)?): AnalyticsActions = AnalyticsActions(
            openSearch = { filter -> navigator.navigate(OperationsRoutes.Search(filter)) },
            openChat = { mode -> navigator.navigate(AssistantRoutes.Chat(mode.code)) },
            openUpload = { navigator.navigate(StatementsRoutes.Upload()) },
            openUnreadLines = { from, to -> navigator.navigate(StatementsRoutes.UnreadLines(from = from, to = to)) },
            back = back,
        )

        composable<AnalyticsRoutes.Home> {
            // The home screen is a root destination and has no back action.
            AnalyticsScreen(params = null, actions = actions(null))
        }
        // The shared type map lets the route's non-primitive fields be encoded and decoded;
        // toRoute below depends on the same mapping.
        composable<AnalyticsRoutes.Period>(typeMap = PfNavTypes.MAP) { entry ->
            val r = entry.toRoute<AnalyticsRoutes.Period>()
            AnalyticsScreen(params = r.params, actions = actions { navigator.back() })
        }
    }
}
