package ru.fenvalin.pf.feature.statements.impl.di

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.feature.analytics.api.AnalyticsRoutes
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryScreen
import ru.fenvalin.pf.feature.statements.impl.ui.ResultScreen
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesScreen
import ru.fenvalin.pf.feature.statements.impl.ui.UploadScreen

/** Регистрирует экраны фичи выписок: загрузка, итог импорта, история загрузок и нераспознанные
 * строки. Переходы между ними и к соседним фичам идут через адреса [StatementsRoutes] и [Navigator].
 */
class StatementsEntry @Inject constructor() : FeatureEntry {

    override fun NavGraphBuilder.install(navigator: Navigator) {
        // Загрузка: после импорта и при переходе к истории экран загрузки снимается со стека.
        composable<StatementsRoutes.Upload> {
            // Only the upload route's firstRun flag is read here; it decides whether the forward
            // button shows on start.
            val startedDuringAppLoading = it.toRoute<StatementsRoutes.Upload>().firstRun
            // Removing Upload from the stack means Back from Result or History never returns to
            // the finished upload form. launchSingleTop stops History from being added twice.
            UploadScreen(
                showForwardOnStart = startedDuringAppLoading,
                onBackClick = { navigator.back() },
                onSkip = { navigator.finishTo(OperationsRoutes.Feed) },
                onImportFinished = { importId ->
                    navigator.navigate(StatementsRoutes.Result(importId)) { popUpTo<StatementsRoutes.Upload> { inclusive = true } }
                },
                onOpenLoadsHistory = { navigator.navigate(StatementsRoutes.History) { popUpTo<StatementsRoutes.Upload> { inclusive = true }; launchSingleTop = true } },
            )
        }
        // Итог импорта: «Назад» ведёт к ленте операций, переходы к новой загрузке и к истории
        // снимают итог со стека.
        composable<StatementsRoutes.Result> {
            // Back skips to the operations feed, not the previous screen. Search and UnreadLines
            // are pushed on top, so Back from them returns to this result.
            ResultScreen(
                onDone = { navigator.finishTo(OperationsRoutes.Feed) },
                onOpenSearch = { filter -> navigator.navigate(OperationsRoutes.Search(filter)) },
                onOpenUnread = { importId, othersLoaded -> navigator.navigate(StatementsRoutes.UnreadLines(importId, othersLoaded = othersLoaded)) },
                onOpenAnalytics = { navigator.finishTo(AnalyticsRoutes.Home) },
                onUploadAnother = { navigator.navigate(StatementsRoutes.Upload()) { popUpTo<StatementsRoutes.Result> { inclusive = true } } },
                onOpenHistory = { navigator.navigate(StatementsRoutes.History) { popUpTo<StatementsRoutes.Result> { inclusive = true }; launchSingleTop = true } },
            )
        }
        // История загрузок: открывает обычную загрузку и нераспознанные строки выбранного импорта.
        composable<StatementsRoutes.History> {
            // Upload is pushed without popping, so Back returns here. From that Upload, opening
            // history pops Upload and reuses this History through launchSingleTop.
            HistoryScreen(
                onBackClick = { navigator.back() },
                onAddAnotherLoad = { navigator.navigate(StatementsRoutes.Upload()) },
                onOpenLoadResult = { importId, othersLoaded -> navigator.navigate(StatementsRoutes.UnreadLines(importId, othersLoaded = othersLoaded)) },
            )
        }
        // Нераспознанные строки импорта.
        composable<StatementsRoutes.UnreadLines> {
            // back() returns to whichever screen opened it, Result or History.
            UnreadLinesScreen(
                onBackClick = { navigator.back() },
            )
        }
    }
}
