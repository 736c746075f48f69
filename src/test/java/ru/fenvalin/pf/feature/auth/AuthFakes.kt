/*
 * Shared fakes for the auth tests. FakeAuthApi records every call and throws whichever error a
 * test has set. FakeTokenStore keeps the session in memory along with a single refresh marker,
 * while FixedClock, Quiet and FakeProfileApi give fixed or silent answers. sessionRepository wires
 * these into a SessionRepositoryImpl with a preference DataStore file in the given directory.
 */
package ru.fenvalin.pf.feature.auth

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.AssistantConsentGrant
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.PhoneVerification
import ru.fenvalin.pf.core.api.model.PhoneVerificationEvent
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.ProfileUpdate
import ru.fenvalin.pf.core.api.model.RefreshTokenRequest
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.RegisterResponse
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ResponseTiming
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashKey
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.CrashValue
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.NonFatal
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow

/** An auth server whose answers the test sets. */
class FakeAuthApi : AuthApi {
    /**
     * When set, startPhoneVerification throws it after recording the key.
     */
    var startError: AppError? = null
    var refreshError: AppError? = null
    /**
     * Holds every key passed to startPhoneVerification, including calls that then throw. Tests
     * compare the entries to tell a repeated request from a new one.
     */
    val startKeys = mutableListOf<IdempotencyKey>()
    /**
     * Counts refresh calls, including failing ones.
     */
    var refreshes = 0
    /**
     * Counts collections of streamPhoneVerification, not calls to it. The flow is cold and bumps
     * this only when it is collected.
     */
    var streams = 0
    /**
     * The test pushes events here for every open stream. There is no replay, so an event emitted
     * before a stream is collecting is lost.
     */
    val events = MutableSharedFlow<PhoneVerificationEvent>(extraBufferCapacity = 8)

    override suspend fun startPhoneVerification(key: IdempotencyKey, request: StartPhoneVerificationRequest): PhoneVerification {
        startKeys += key
        startError?.let { throw it }
        return verification()
    }

    /**
     * Each collection relays events until its collector is cancelled.
     */
    override fun streamPhoneVerification(verificationToken: String): Flow<PhoneVerificationEvent> =
        flow { streams++; events.collect { emit(it) } }

    override suspend fun getConsentDocument(type: ConsentType) = ConsentDocument(type, "v1", "Согласие", "https://legal.example/pd")

    override suspend fun register(key: IdempotencyKey, request: RegisterRequest) = RegisterResponse("a", "r", "new")

    /**
     * Always returns the same pair, which makes a successful refresh easy to spot in the store.
     */
    override suspend fun refresh(request: RefreshTokenRequest): TokenPair {
        refreshes++
        refreshError?.let { throw it }
        return TokenPair("a2", "r2")
    }
}

/** A verification valid for 60 s from elapsed time 0. */
fun verification() = PhoneVerification(
    "token", "+78000000000", OffsetDateTime.parse("2026-01-10T12:01:00Z"), 60,
    responseTiming = ResponseTiming(receivedElapsedMillis = 0),
)

/** Tokens in memory, with the refresh marker as the real store keeps it. */
class FakeTokenStore(initial: TokenStore.Session? = null) : TokenStore {
    override val session = MutableStateFlow(initial)
    // Holds the reserved refresh attempt as a pair of refresh token and key value, or null when
    // nothing is reserved.
    var marker: Pair<String, String>? = null

    override suspend fun current() = session.value
    // Stamps every saved session with epoch e, whatever the caller passed, and drops any
    // reservation.
    override suspend fun save(session: TokenStore.Session) {
        this.session.value = session.copy(authSessionEpoch = "e")
        marker = null
    }
    override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair) = updateTokens(expectedRefreshToken, tokens, null)
    // Works as compare-and-set on the refresh token. With no session, or a different token, it
    // returns false and changes nothing. The epoch argument is ignored.
    override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair, authSessionEpoch: String?): Boolean {
        val s = session.value?.takeIf { it.tokens.refreshToken == expectedRefreshToken } ?: return false
        session.value = s.copy(tokens = tokens)
        marker = null
        return true
    }
    // Clears the session only while the stored refresh token is still the expected one.
    override suspend fun clearIfRefreshToken(expectedRefreshToken: String, authSessionEpoch: String?): Boolean {
        if (session.value?.tokens?.refreshToken != expectedRefreshToken) return false
        clear()
        return true
    }
    override suspend fun clearIfRefreshToken(expectedRefreshToken: String) = clearIfRefreshToken(expectedRefreshToken, null)
    // Allows one reservation at a time. With refresh token r stored, reserve(r, k1) returns true
    // and sets the marker, and a repeat with k1 returns true again. reserve(r, k2) returns false
    // until the marker is retired or cleared.
    override suspend fun reserveRefreshAttempt(expectedRefreshToken: String, key: IdempotencyKey, authSessionEpoch: String?): Boolean {
        if (session.value?.tokens?.refreshToken != expectedRefreshToken) return false
        marker?.let { return it == expectedRefreshToken to key.value }
        marker = expectedRefreshToken to key.value
        return true
    }
    // Clears the marker only for the exact token and key that reserved it.
    override suspend fun retireRefreshAttempt(expectedRefreshToken: String, key: IdempotencyKey, authSessionEpoch: String?): Boolean {
        if (marker != expectedRefreshToken to key.value) return false
        marker = null
        return true
    }
    override suspend fun clear() {
        session.value = null
        marker = null
    }
}

/**
 * Uses the Moscow zone and a fixed instant at 15:00 +03:00, so times shown to the user are
 * predictable.
 */
object FixedClock : Clock {
    override val zone: ZoneId = ZoneId.of("Europe/Moscow")
    override fun now(): OffsetDateTime = OffsetDateTime.parse("2026-01-10T15:00:00+03:00")
}

/**
 * Serves as both tracker and crash reporter, and discards everything.
 */
object Quiet : Tracker, CrashReporter {
    override fun track(event: Event, params: Map<String, String>) {}
    override fun setUserId(userId: String?) {}
    override fun report(error: NonFatal) {}
    override fun breadcrumb(crumb: Breadcrumb) {}
    override fun setKey(key: CrashKey, value: CrashValue?) {}
}

/** A profile server that names [userId] as the caller. */
class FakeProfileApi(private val userId: String) : ProfileApi {
    /**
     * Builds a fresh profile on each call. The update and consent calls return that same profile
     * unchanged.
     */
    override suspend fun getProfile() =
        Profile(userId, "+79123456789", Theme.SYSTEM, "Europe/Moscow", createdAt = FixedClock.now())
    override suspend fun updateProfile(update: ProfileUpdate) = getProfile()
    override suspend fun grantAssistantConsent(grant: AssistantConsentGrant) = getProfile()
    override suspend fun revokeAssistantConsent() {}
    override suspend fun deleteAccount() {}
}

/**
 * The DataStore file sits in dir, so each test should pass its own folder. The defaults are a new
 * auth fake, a new SignInFlow and elapsed time stuck at 0. The profile API always names u1 as the
 * caller.
 */
internal fun sessionRepository(
    dir: File,
    store: TokenStore,
    api: AuthApi = FakeAuthApi(),
    flow: SignInFlow = SignInFlow(),
    elapsed: ElapsedClock = ElapsedClock { 0 },
) = SessionRepositoryImpl(
    store, api, FakeProfileApi("u1"), StaticFlags(), Quiet, Quiet,
    PreferenceDataStoreFactory.create(produceFile = { File(dir, "test.preferences_pb") }), flow, elapsed,
)
