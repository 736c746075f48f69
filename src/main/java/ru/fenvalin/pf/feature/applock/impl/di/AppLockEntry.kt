/*
 * Registers the four App Lock destinations in the navigation graph and wires each screen's
 * callbacks to the shared Navigator. The security screen leads to setup or change, and both of
 * those return by going back. The confirm destination does not simply go back: it reports success
 * to its caller through returnResult under RESULT_CONFIRMED.
 */
package ru.fenvalin.pf.feature.applock.impl.di

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import java.util.UUID
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.feature.applock.api.AppLockRoutes
import ru.fenvalin.pf.feature.applock.impl.ui.ChangePasscodeScreen
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeScreen
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeSetupScreen
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityScreen

/** Экраны App Lock в навигации: безопасность, настройка и смена кода, подтверждение кодом. */
class AppLockEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.install(navigator: Navigator) {
        composable<AppLockRoutes.Security> {
            SecurityScreen(
                onBack = navigator::back,
                onSetup = { navigator.navigate(AppLockRoutes.Setup) },
                onChange = { navigator.navigate(AppLockRoutes.Change) },
            )
        }
        composable<AppLockRoutes.Setup> { PasscodeSetupScreen(onDone = navigator::back) }
        // Change uses back for both done and cancel, so navigation alone does not tell the
        // security screen which one happened.
        composable<AppLockRoutes.Change> { ChangePasscodeScreen(onDone = navigator::back, onBack = navigator::back) }
        // Backing out of confirmation sends no result, so the caller gets a value only when the
        // code was accepted.
        composable<AppLockRoutes.Confirm> {
            // A fresh nonce each time, so the caller handles every confirmation once.
            ConfirmPasscodeScreen(
                onConfirmed = { navigator.returnResult(AppLockRoutes.Confirm.RESULT_CONFIRMED, UUID.randomUUID().toString()) },
                onBack = navigator::back,
            )
        }
    }
}
