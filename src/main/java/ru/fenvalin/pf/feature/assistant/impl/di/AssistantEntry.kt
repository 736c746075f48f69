/*
 * Registers the chat and consent destinations, each behind the same gate: the composition-local
 * availability policy decides entry from the ASSISTANT flag, and a missing policy counts as
 * disabled. A gated-out entry draws nothing and redirects to the operations feed. Consent reports
 * back through the string key "assistant.consent", which chat watches in its saved state and
 * clears once handled.
 */
package ru.fenvalin.pf.feature.assistant.impl.di

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.Navigator
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.feature.analytics.api.AnalyticsRoutes
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentScreen
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatScreen
import ru.fenvalin.pf.feature.assistant.impl.ui.LocalAssistantAvailability
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes

/**
 * Assistant feature entry point. Wires chat and consent destinations and applies
 * the availability policy: when the policy does not allow entry, routes are not
 * entered and navigation finishes to the operations feed.
 */
class AssistantEntry @Inject constructor(
    private val flags: FeatureFlags,
) : FeatureEntry {

    override fun NavGraphBuilder.install(navigator: Navigator) {
        composable<AssistantRoutes.Chat> { entry ->
            val policy = LocalAssistantAvailability.current
            // Keyed on entry and policy, so the decision is made once per back-stack entry and
            // policy instance; a flag change is not re-read until one of these keys changes.
            val enabled = remember(entry, policy) {
                policy?.enter(flags.isEnabled(Flag.ASSISTANT)) ?: false
            }
            if (!enabled) {
                // Keyed on entry, so the redirect fires once per entry rather than on every
                // recomposition.
                LaunchedEffect(entry) { navigator.finishTo(OperationsRoutes.Feed) }
            } else {
                // The consent screen reports its result via savedStateHandle.
                val handle = entry.savedStateHandle
                // Starts at null, meaning no pending consent result, then mirrors every value the
                // saved-state flow emits.
                val consent = produceState<String?>(initialValue = null, handle) {
                    // This key must match the one the consent destination passes to returnResult.
                    handle.getStateFlow<String?>("assistant.consent", null).collect { value = it }
                }
                // Resetting the key to null after consumption stops the same grant from being
                // handled again.
                ChatScreen(
                    navigateBack = { navigator.back() },
                    openConsent = { navigator.navigate(AssistantRoutes.Consent) },
                    openSearch = { f -> navigator.navigate(OperationsRoutes.Search(f)) },
                    openAnalytics = { params -> navigator.navigate(AnalyticsRoutes.Period(params)) },
                    consentResult = consent,
                    onConsentResultConsumed = { handle["assistant.consent"] = null },
                )
            }
        }
        composable<AssistantRoutes.Consent> { entry ->
            val policy = LocalAssistantAvailability.current
            // Same gate as chat, so consent also cannot be reached directly while disabled.
            val enabled = remember(entry, policy) {
                policy?.enter(flags.isEnabled(Flag.ASSISTANT)) ?: false
            }
            if (!enabled) {
                LaunchedEffect(entry) { navigator.finishTo(OperationsRoutes.Feed) }
            } else {
                AiConsentScreen(
                    onBack = { navigator.back() },
                    onGranted = { navigator.returnResult("assistant.consent", "true") },
                )
            }
        }
    }
}
