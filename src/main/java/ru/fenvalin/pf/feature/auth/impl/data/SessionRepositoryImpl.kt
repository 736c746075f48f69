package ru.fenvalin.pf.feature.auth.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.RefreshTokenRequest
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.storage.IdempotencyKeys
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow

/**
 * The session over the stored tokens. State stays [SessionState.Unknown] until the stored tokens
 * have been refreshed once at start; afterwards it follows the token store.
 */
@Singleton
class SessionRepositoryImpl @Inject internal constructor(
    private val tokenStore: TokenStore,
    private val authApi: AuthApi,
    private val profileApi: ProfileApi,
    private val flags: FeatureFlags,
    private val tracker: Tracker,
    private val crashReporter: CrashReporter,
    dataStore: DataStore<Preferences>,
    private val signInFlow: SignInFlow,
    private val elapsedClock: ElapsedClock,
) : SessionRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val keys = IdempotencyKeys(dataStore)
    private val signOutReason = AtomicReference<String?>(null)
    private val justRegisteredFlag = AtomicBoolean(false)
    private val _state = MutableStateFlow<SessionState>(SessionState.Unknown)
    override val state: StateFlow<SessionState> = _state

    init {
        scope.launch {
            runCatching { refresh() }
            tokenStore.session.collect { publish(it) }
        }
    }

    override fun consumeSignOutReason(): String? = signOutReason.getAndSet(null)

    override val justRegistered: Boolean get() = justRegisteredFlag.get()

    override fun consumeJustRegistered(): Boolean = justRegisteredFlag.getAndSet(false)

    override suspend fun signOut(reason: String?) {
        signOutReason.set(reason)
        tokenStore.clear()
        signInFlow.reset()
    }

    /**
     * Signs in with [tokens]. Without a [userId] the tokens are stored first and the profile names
     * the user; if it can't be read the tokens are dropped again. [consentAccepted] marks a sign-in
     * that registered the account.
     */
    internal suspend fun start(userId: String?, tokens: TokenPair, consentAccepted: Boolean) {
        keys.complete(REFRESH_ACTION)
        signOutReason.set(null)
        val id = userId ?: run {
            tokenStore.save(TokenStore.Session("", tokens))
            try {
                profileApi.getProfile().userId
            } catch (e: AppError) {
                tokenStore.clearIfRefreshToken(tokens.refreshToken)
                throw e
            }
        }
        // Set before the save, since the main layer consumes it as soon as the state turns signed in.
        justRegisteredFlag.set(consentAccepted)
        tokenStore.save(TokenStore.Session(id, tokens))
        signInFlow.reset()
    }

    /**
     * Exchanges the stored refresh token once. The refresh marker holds one attempt per token; its
     * key survives a restart, so a repeated attempt re-sends the same key. A refused token ends the
     * session as expired; any other failure retires the marker and keeps the session.
     */
    internal suspend fun refresh() {
        val current = tokenStore.current()?.takeIf { it.userId.isNotBlank() } ?: return
        val expected = current.tokens.refreshToken
        val epoch = current.authSessionEpoch
        val key = keys.keyFor(REFRESH_ACTION, elapsedClock)
        if (!tokenStore.reserveRefreshAttempt(expected, key, epoch)) return
        try {
            tokenStore.updateTokens(expected, authApi.refresh(RefreshTokenRequest(expected)), epoch)
            keys.complete(REFRESH_ACTION)
        } catch (e: AppError.Unauthorized) {
            keys.complete(REFRESH_ACTION)
            signOutReason.set(SessionRepository.SESSION_EXPIRED)
            if (!tokenStore.clearIfRefreshToken(expected, epoch)) signOutReason.set(null)
        } catch (e: AppError) {
            tokenStore.retireRefreshAttempt(expected, key, epoch)
        }
    }

    private suspend fun publish(session: TokenStore.Session?) {
        val next = when {
            session == null -> SessionState.SignedOut
            // Tokens stored while the profile names the user: not signed in yet.
            session.userId.isBlank() -> {
                crashReporter.breadcrumb(Breadcrumb.SessionChanged(Breadcrumb.SessionCrumb.PENDING_USER))
                return
            }
            else -> SessionState.SignedIn(session.userId, session.authSessionEpoch)
        }
        val before = _state.value
        if (before == next) return
        if (before.userId != next.userId) {
            tracker.setUserId(next.userId)
            crashReporter.setUserId(next.userId)
            next.userId?.let { runCatching { flags.setUser(it) } }
            crashReporter.breadcrumb(
                Breadcrumb.SessionChanged(
                    if (next is SessionState.SignedIn) Breadcrumb.SessionCrumb.SIGNED_IN else Breadcrumb.SessionCrumb.SIGNED_OUT,
                ),
            )
        }
        _state.value = next
    }

    private companion object {
        const val REFRESH_ACTION = "session.refresh"
    }
}
