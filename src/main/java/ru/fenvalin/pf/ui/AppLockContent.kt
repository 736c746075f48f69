/*
 * Wraps the app lock's unlock screen as a composable lambda object. Each invocation first reports
 * the fixed route pattern through onScreenOpened, then draws the screen.
 */
package ru.fenvalin.pf.ui

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreens

internal class AppLockContent(
    private val onScreenOpened: (String?) -> Unit,
    private val appLockScreens: AppLockScreens,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LayerBreadcrumb(routePattern = "AppLock.Unlock", onScreenOpened = onScreenOpened)
        appLockScreens.Unlock()
    }
}
