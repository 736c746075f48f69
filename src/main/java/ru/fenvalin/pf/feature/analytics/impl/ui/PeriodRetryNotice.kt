/*
 * Shows a notice link that retries a failed period change through the shared analytics handlers.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink

/** Retry link for a period change. */
@Composable
internal fun PeriodRetryNotice(handlers: AnalyticsHandlers) {

    // Keying remember on handlers keeps one action instance across recompositions, so PfNoticeLink
    // receives the same onClick until the handlers object changes.
    val retry =
            remember(handlers) { RetryPeriodChangeAction(handlers) }

    PfNoticeLink(
            text = "Повторить",
            onClick = retry,
            modifier = Modifier.testTag("analytics.period.retry")
    )
}
