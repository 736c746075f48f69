/*
 * Renders the empty-state retry button; a tap calls handlers.refresh, and the retryReady flag from
 * the UI state decides whether the button accepts taps.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton

/** Empty-state retry button, enabled only when [AnalyticsUiState.retryReady] is set. */
@Composable
internal fun ColumnScope.RetryEmptyState(
        state: AnalyticsUiState,
        handlers: AnalyticsHandlers
) {
    // When retryReady is false, the button is drawn disabled and a tap never reaches refresh.
    val retryReady = state.retryReady
    // Remembered only on handlers, since the lambda reads no state; a change in retryReady changes
    // enabled but keeps this callback.
    val onRetry = remember(handlers) { { handlers.refresh() } }
    PfButton(
            text = "Повторить",
            onClick = onRetry,
            enabled = retryReady,
            modifier = Modifier
                    .testTag("analytics.retry"),
            variant = ButtonVariant.PRIMARY
    )
}
