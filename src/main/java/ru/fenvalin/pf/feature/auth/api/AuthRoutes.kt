package ru.fenvalin.pf.feature.auth.api

import kotlinx.serialization.Serializable

/** Destinations of the sign-in layer. */
object AuthRoutes {
    /** Number entry; [reason] is why the last session ended, if it ended on its own. */
    @Serializable
    data class Phone(val reason: String? = null)

    @Serializable data object Call

    /** Registration of a new number. */
    @Serializable data object Consent

    @Serializable data object RegistrationClosed
}
