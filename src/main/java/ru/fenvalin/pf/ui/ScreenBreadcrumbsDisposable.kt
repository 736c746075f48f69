/*
 * Detaches a destination-change listener from its controller when the disposable effect that
 * returned this object leaves composition.
 */
package ru.fenvalin.pf.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController

class ScreenBreadcrumbsDisposable(
    private val controller: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Needs the same listener instance that was registered; a different instance is not
        // detached.
        controller.removeOnDestinationChangedListener(listener)
    }
}
