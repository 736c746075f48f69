/*
 * Waits three seconds inside the caller's coroutine, then calls consumeSnackbar on the handlers.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import kotlinx.coroutines.delay

internal suspend fun AnalyticsHandlers.consumeSnackbarAfterDelay() {

    delay(3_000)

    consumeSnackbar()
}
