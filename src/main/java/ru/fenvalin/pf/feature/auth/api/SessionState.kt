package ru.fenvalin.pf.feature.auth.api

/** Whether someone is signed in; [Unknown] until the stored session has been read. */
sealed interface SessionState {
    val userId: String? get() = null

    data object Unknown : SessionState

    data object SignedOut : SessionState

    data class SignedIn(override val userId: String, val authSessionEpoch: String? = null) : SessionState
}
