/*
 * Waits SNACKBAR_MS, then calls onSnackbarShown; if the coroutine is cancelled during the wait,
 * the callback is skipped.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import kotlinx.coroutines.delay

/** Сброс snackbar через таймаут. */
internal suspend fun detailSnackbarDelay(onSnackbarShown: () -> Unit) {
    delay(SNACKBAR_MS)
    onSnackbarShown()
}
