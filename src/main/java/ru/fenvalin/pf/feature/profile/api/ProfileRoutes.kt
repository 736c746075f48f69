/*
 * Declares the serializable navigation destination for the profile section's home screen.
 */
package ru.fenvalin.pf.feature.profile.api

import kotlinx.serialization.Serializable

/** Маршруты раздела «Профиль». */
object ProfileRoutes {
    @Serializable public data object Home
}
