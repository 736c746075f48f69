package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.compose.runtime.Composable

/**
 * Public surface of the app-lock feature.
 */
interface AppLockScreens {
    /** PIN setup; calls [onDone] when finished. */
    @Composable
    fun Setup(onDone: () -> Unit)

    /** Lock screen. */
    @Composable
    fun Unlock()
}
