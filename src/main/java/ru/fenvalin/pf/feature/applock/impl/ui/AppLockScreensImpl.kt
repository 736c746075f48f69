package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.compose.runtime.Composable
import javax.inject.Inject

/** Default binding that delegates to the passcode screens. */
internal class AppLockScreensImpl @Inject constructor() : AppLockScreens {
    /**
     * onDone passes straight through, so PasscodeSetupScreen decides when setup has finished.
     */
    @Composable
    override fun Setup(onDone: () -> Unit) = PasscodeSetupScreen(onDone)

    @Composable
    override fun Unlock() = UnlockScreen()
}
