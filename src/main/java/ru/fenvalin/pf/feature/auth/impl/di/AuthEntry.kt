/*
 * Installs the sign-in destinations and maps each screen's outcome to navigation. The Phone route
 * carries the reason the last session ended. The call screen's events branch to registration
 * consent, to the registration-closed screen, or back to Phone. Every dead end restarts through
 * finishTo at a fresh Phone route with no reason.
 */
package ru.fenvalin.pf.feature.auth.impl.di

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.feature.auth.api.AuthRoutes
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.impl.ui.AccountDeletedScreen
import ru.fenvalin.pf.feature.auth.impl.ui.CallEvent
import ru.fenvalin.pf.feature.auth.impl.ui.CallScreen
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentScreen
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneScreen
import ru.fenvalin.pf.feature.auth.impl.ui.RegistrationClosedScreen

/** The sign-in layer: number, call, registration and their outcomes. */
class AuthEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.install(navigator: Navigator) {
        composable<AuthRoutes.Phone> { entry ->
            val reason = entry.toRoute<AuthRoutes.Phone>().reason
            // An account-deleted reason replaces number entry with a notice; finishing it opens
            // Phone with no reason, which shows number entry.
            if (reason == SessionRepository.ACCOUNT_DELETED) {
                AccountDeletedScreen(onDone = { navigator.finishTo(AuthRoutes.Phone()) })
            } else {
                // Any other reason, including an expired session or none at all, is passed to
                // PhoneScreen.
                PhoneScreen(reason, onGoToCall = { navigator.navigate(AuthRoutes.Call) })
            }
        }
        composable<AuthRoutes.Call> {
            CallScreen(
                onEvent = { event ->
                    when (event) {
                        // A signed-in session swaps the whole layer.
                        CallEvent.SignedIn -> Unit
                        CallEvent.NewUser -> navigator.navigate(AuthRoutes.Consent)
                        CallEvent.RegistrationClosed -> navigator.navigate(AuthRoutes.RegistrationClosed)
                        // A required consent sends the user back to a fresh Phone route rather
                        // than to the registration consent screen.
                        CallEvent.ConsentRequired -> navigator.finishTo(AuthRoutes.Phone())
                    }
                },
                onChangeNumber = { navigator.back() },
            )
        }
        composable<AuthRoutes.Consent> {
            ConsentScreen(onStartOver = { navigator.finishTo(AuthRoutes.Phone()) })
        }
        composable<AuthRoutes.RegistrationClosed> {
            RegistrationClosedScreen(onBack = { navigator.finishTo(AuthRoutes.Phone()) })
        }
    }
}
