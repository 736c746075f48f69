/*
 * Shows a retry notice link whose click runs RefreshNoticeAction, which calls handlers.refresh.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink

/** Retry link that refreshes analytics. */
@Composable
internal fun RetryNotice(handlers: AnalyticsHandlers) {

    // Remembering per handlers keeps the callback object stable between recompositions, so the
    // link receives the same onClick.
    val retry =
            remember(handlers) { RefreshNoticeAction(handlers) }

    PfNoticeLink(
            text = "Повторить",
            onClick = retry,
            modifier = Modifier.testTag("analytics.retry")
    )
}
