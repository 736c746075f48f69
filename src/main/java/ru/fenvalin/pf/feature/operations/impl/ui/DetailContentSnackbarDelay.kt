package ru.fenvalin.pf.feature.operations.impl.ui

import kotlinx.coroutines.delay

/** Сброс snackbar через таймаут. */
internal suspend fun DetailContentSnackbarDelay(onSnackbarShown: () -> Unit) {
    // Three seconds; if the coroutine is cancelled sooner, onSnackbarShown never runs.
    delay(3000)
    onSnackbarShown()
}
