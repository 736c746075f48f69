package ru.fenvalin.pf.feature.statements.impl.ui

internal suspend fun historySnackbarDelay(onSnackbarShown: () -> Unit) {
    // Reports the snackbar as shown after 3000 ms. Cancellation skips the callback.
    kotlinx.coroutines.delay(3000)
    onSnackbarShown()
}
