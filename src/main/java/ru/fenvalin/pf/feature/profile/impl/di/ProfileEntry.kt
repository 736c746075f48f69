/*
 * Registers the profile home destination in the navigation graph and wires its screen actions to
 * statements, assistant and applock routes. Each time the destination composes, it gets a
 * ProfileViewModel, forwards assistant consent results from the entry's saved state to it, and
 * exposes the "applock.confirmed" value as Compose state. After handling a nonce, the screen is
 * expected to call onConfirmedConsumed, which clears the key so the value goes back to null.
 */
package ru.fenvalin.pf.feature.profile.impl.di

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.feature.applock.api.AppLockRoutes
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes
import ru.fenvalin.pf.feature.profile.api.ProfileRoutes
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileActions
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileScreen
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes

/** Экран «Профиль»: связывает переходы в «Историю» и «Загрузить» (statements), в чат и
 *  согласие (assistant), в настройки безопасности и подтверждение входа (applock). */
class ProfileEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.install(navigator: Navigator) {
        composable<ProfileRoutes.Home> { entry ->
            val handle = entry.savedStateHandle
            // hiltViewModel() scopes the ViewModel to this back stack entry, so the same instance
            // survives recomposition.
            val vm: ProfileViewModel = hiltViewModel()
            // Результат экрана согласия передаётся во ViewModel профиля.
            LaunchedEffect(handle, vm) {
                // Keyed on handle and vm, so collection restarts only if either changes and is
                // cancelled when the destination leaves composition.
                collectAssistantConsentResults(handle, vm::onConsentResult)
            }
            ProfileScreen(
                actions = ProfileActions(
                    onHistory = { navigator.navigate(StatementsRoutes.History) },
                    onUpload = { navigator.navigate(StatementsRoutes.Upload()) },
                    onChat = { navigator.navigate(AssistantRoutes.Chat()) },
                    onConsent = { navigator.navigate(AssistantRoutes.Consent) },
                    onSecurity = { navigator.navigate(AppLockRoutes.Security) },
                    onConfirm = { navigator.navigate(AppLockRoutes.Confirm) },
                ),
                // Результат подтверждения входа, приходящий через savedStateHandle бэкстека.
                confirmedNonce = produceState<String?>(null, handle) {
                    // getStateFlow emits the current value first, so a nonce written before
                    // composition still arrives; null until then.
                    handle.getStateFlow<String?>("applock.confirmed", null).collect { value = it }
                },
                onConfirmedConsumed = { handle.set("applock.confirmed", null) },
                viewModel = vm,
            )
        }
    }
}
