/*
 * Defines storage for the signed-in session. It offers a one-shot read, an observable stream,
 * saving and clearing. Its Boolean-returning operations update tokens, clear the session, or
 * reserve and retire refresh attempts, each given an expected refresh token, and some overloads
 * also take an auth session epoch.
 */
package ru.fenvalin.pf.core.api

import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TokenPair

interface TokenStore {
    /**
     * authSessionEpoch defaults to null, so a Session built without it carries no epoch.
     */
    data class Session(
        val userId: String,
        val tokens: TokenPair,
        val authSessionEpoch: String? = null
    )

    suspend fun current(): Session?

    val session: Flow<Session?>

    suspend fun save(session: Session)

    suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair): Boolean

    /**
     * Every overload with a default body returns false, so an implementation that does not
     * override it reports each call as not applied.
     */
    suspend fun updateTokens(
        expectedRefreshToken: String,
        tokens: TokenPair,
        authSessionEpoch: String?
    ): Boolean = false

    suspend fun clearIfRefreshToken(expectedRefreshToken: String): Boolean = false

    suspend fun clearIfRefreshToken(
        expectedRefreshToken: String,
        authSessionEpoch: String?
    ): Boolean = false

    suspend fun reserveRefreshAttempt(
        expectedRefreshToken: String,
        key: IdempotencyKey
    ): Boolean = false

    suspend fun reserveRefreshAttempt(
        expectedRefreshToken: String,
        key: IdempotencyKey,
        authSessionEpoch: String?
    ): Boolean = false

    suspend fun retireRefreshAttempt(expectedRefreshToken: String, key: IdempotencyKey): Boolean = false

    suspend fun retireRefreshAttempt(
        expectedRefreshToken: String,
        key: IdempotencyKey,
        authSessionEpoch: String?
    ): Boolean = false

    suspend fun clear()
}
