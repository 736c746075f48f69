package ru.fenvalin.pf.feature.auth.api

import kotlinx.coroutines.flow.StateFlow

/** The signed-in session as the app layers and features see it. */
interface SessionRepository {
    val state: StateFlow<SessionState>

    /** Why the last session ended ([ACCOUNT_DELETED], [SESSION_EXPIRED]); returned once. */
    fun consumeSignOutReason(): String?

    /** Whether the current sign-in registered a new account, until [consumeJustRegistered]. */
    val justRegistered: Boolean

    /** True once after a sign-in that registered a new account. */
    fun consumeJustRegistered(): Boolean

    /** Drops the session; [reason] is handed to the sign-in screen. */
    suspend fun signOut(reason: String? = null)

    companion object {
        const val ACCOUNT_DELETED = "account_deleted"
        const val SESSION_EXPIRED = "session_expired"
    }
}
