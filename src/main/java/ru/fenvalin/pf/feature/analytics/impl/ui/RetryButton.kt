/*
 * Renders the primary retry button for the connection failure state; pressing it reloads analytics
 * through handlers.refresh.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton

/** Retry action shown in the connection failure state. */
@Composable
internal fun ColumnScope.RetryButton(handlers: AnalyticsHandlers) {
    // The lambda is remembered per handlers instance, so recompositions reuse one onClick object,
    // and a new lambda is made only when a different handlers object arrives.
    val onRetry = remember(handlers) { { handlers.refresh() } }
    PfButton(
            text = "Повторить",
            onClick = onRetry,
            modifier = Modifier
                    .testTag("analytics.retry"),
            variant = ButtonVariant.PRIMARY
    )
}
