package ru.fenvalin.pf.core.navigation

import androidx.navigation.NavOptionsBuilder

/** Переходы между экранами; маршруты — @Serializable-объекты фич. */
interface Navigator {
    /** Opens [route] on top of the back stack. */
    fun navigate(route: Any)

    /** Opens [route] with the options [builder] sets (popUpTo, launchSingleTop, …). */
    fun navigate(route: Any, builder: NavOptionsBuilder.() -> Unit)

    /** Goes back one screen. */
    fun back()

    /** Clears the whole back stack and opens [route] as its only screen. */
    fun finishTo(route: Any)

    /** Hands [value] under [key] to the previous screen's saved state and goes back to it. */
    fun returnResult(key: String, value: Any?)

    /** Switches to the tab whose root is [route], keeping each tab's own back stack. */
    fun openTab(route: Any)
}
