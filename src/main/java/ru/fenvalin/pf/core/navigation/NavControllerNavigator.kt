/*
 * Implements Navigator by delegating each call to a NavHostController, adding back-stack options
 * for the stack-clearing and tab-switching cases.
 */
package ru.fenvalin.pf.core.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/** [Navigator] поверх NavHostController слоя. */
class NavControllerNavigator(private val controller: NavHostController) : Navigator {
    override fun navigate(route: Any) = controller.navigate(route)

    override fun navigate(route: Any, builder: NavOptionsBuilder.() -> Unit) = controller.navigate(route, builder)

    override fun back() {
        controller.popBackStack()
    }

    /**
     * Popping up to the graph's own id with inclusive removes every entry, so route becomes the
     * only one.
     */
    override fun finishTo(route: Any) = controller.navigate(route) {
        popUpTo(controller.graph.id) { inclusive = true }
        launchSingleTop = true
    }

    /**
     * The value is written before popping so the previous screen finds it on return; with no
     * previous entry the write is skipped but the pop still runs.
     */
    override fun returnResult(key: String, value: Any?) {
        controller.previousBackStackEntry?.savedStateHandle?.set(key, value)
        controller.popBackStack()
    }

    override fun openTab(route: Any) = controller.navigate(route) {
        // saveState keeps the stack of the tab being left; restoreState brings back route's saved
        // stack.
        popUpTo(controller.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
