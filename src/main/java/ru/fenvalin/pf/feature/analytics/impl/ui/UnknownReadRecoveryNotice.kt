/*
 * Shows a notice link that asks the handlers to recover after an unknown mutation read, carrying
 * its own test tag.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink

/** Recovery link that triggers [AnalyticsHandlers.recoverUnknownMutationRead]. */
@Composable
internal fun UnknownReadRecoveryNotice(handlers: AnalyticsHandlers) {

    // Remembered on handlers so the same action instance is reused until the handlers change.
    val recover =
            remember(handlers) { RecoverUnknownMutationReadAction(handlers) }

    PfNoticeLink(
            text = "Обновить аналитику",
            onClick = recover,
            modifier = Modifier.testTag("analytics.unknown_read_recovery")
    )
}
