/*
 * Suspends for three seconds, then calls onSnackbarShown; cancellation during the wait skips the
 * callback.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import kotlinx.coroutines.delay

internal suspend fun historySnackbarDelay(onSnackbarShown: () -> Unit) {
    delay(3000)
    onSnackbarShown()
}
