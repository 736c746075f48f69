package ru.fenvalin.pf.mock

import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.Consent
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.mock.domain.AnalyticsEngine
import ru.fenvalin.pf.mock.domain.DataChanges
import ru.fenvalin.pf.mock.domain.Ledger
import ru.fenvalin.pf.mock.domain.MockCalculation
import ru.fenvalin.pf.mock.domain.MockRegularSnapshots

/**
 * The server's state for this process: users and their sessions, and per user the ledger of
 * operations, uploads, dismissed payments, analytics calculation and assistant history.
 * Per-user state is reached through the user whose session the last [requireSession] saw.
 */
class MockBackend internal constructor(
    private val clock: Clock,
    private val tokenStore: TokenStore,
    @Volatile var config: MockConfig,
    private val clientVersion: ClientVersion,
    private val gate: ServiceGate,
    val elapsedClock: ElapsedClock?,
) {
    /** One user's data. */
    class UserData(var profile: Profile) {
        val dataChanges = DataChanges()
        val ledger = Ledger()
        val calculation = MockCalculation()
        val regularSnapshots = MockRegularSnapshots()
        val dismissedPayments = mutableSetOf<String>()
        val assistant = AssistantStore(dataChanges)
    }

    val mutex = Mutex()
    internal val uiEvidence = MockUiEvidence()
    val consents = MockConsentScenarios(this)
    val analytics = AnalyticsEngine(this)
    var deferAnalyticsCalculation = false

    private val users = linkedMapOf<String, UserData>()
    private val sessions = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val nobody = UserData(Profile("", "", Theme.SYSTEM, Clock.MOSCOW.id, createdAt = OffsetDateTime.MIN))

    @Volatile private var current: UserData = nobody

    internal val user: UserData get() = current
    var profile: Profile
        get() = current.profile
        set(value) { current.profile = value }
    val ledger: Ledger get() = current.ledger
    val dataChanges: DataChanges get() = current.dataChanges
    val calculation: MockCalculation get() = current.calculation
    val regularSnapshots: MockRegularSnapshots get() = current.regularSnapshots
    val dismissedPayments: MutableSet<String> get() = current.dismissedPayments
    val assistant: AssistantStore get() = current.assistant

    fun now(): OffsetDateTime = clock.now()

    fun newId(): String = UUID.randomUUID().toString()

    /** The currency of the user's statements. */
    fun currency(): String = ledger.all.firstOrNull()?.currency ?: "RUB"

    fun profileZone(): ZoneId = runCatching { ZoneId.of(profile.timezone) }.getOrDefault(Clock.MOSCOW)

    /** The network's delay, then the refusals every endpoint shares: maintenance and old clients. */
    suspend fun simulateNetwork() {
        val config = config
        if (config.networkDelayMillis > 0) delay(config.networkDelayMillis)
        val until = config.maintenanceUntil
        if (until != null && until.isAfter(now())) {
            val seconds = Duration.between(now(), until).seconds.coerceIn(15, 300).toInt()
            uiEvidence.maintenanceRefusal(elapsedClock?.nowMillis(), seconds.toLong())
            val error = maintenanceError(until, seconds)
            gate.maintenance(until, seconds, now(), error.response)
            throw error
        }
        if (clientVersion.isBelow(config.minClientVersion)) {
            val error = updateRequiredError()
            gate.updateRequired(error.presentation)
            throw error
        }
    }

    /** [simulateNetwork] for a stream (SSE) opening, recorded with its refusals. */
    suspend fun openStream() {
        uiEvidence.streamOpening(elapsedClock?.nowMillis())
        try {
            simulateNetwork()
        } catch (e: AppError.Maintenance) {
            uiEvidence.streamRefusal(elapsedClock?.nowMillis(), (e.retryAfterSeconds ?: ServiceGate.DEFAULT_RETRY_SECONDS).toLong())
            throw e
        }
    }

    /** The client's access token must be one this server issued; its user becomes current. */
    suspend fun requireSession(): String {
        val session = tokenStore.current() ?: throw unauthorizedError("TOKEN_EXPIRED")
        val userId = mutex.withLock {
            sessions[session.tokens.accessToken]?.also { current = users.getValue(it) }
        }
        return userId ?: throw unauthorizedError("INVALID_TOKEN")
    }

    /** Fails once with the error [MockConfig.errors] names for [operation]; post-commit ones fire after. */
    fun maybeInjectError(operation: MockErrorOperation, appliedAfterUnknown: Boolean = false) {
        val scenario = config.errors[operation] ?: return
        if ((scenario == MockErrorScenario.POST_COMMIT_FAILURE) != appliedAfterUnknown) return
        config = config.copy(errors = config.errors - operation)
        throw injectedError(scenario)
    }

    internal fun userIdByPhone(phone: String): String? = users.values.firstOrNull { it.profile.phone == phone }?.profile?.userId

    /** A new user with personal-data consent of [pdVersion]; tokens are issued by [issueTokens]. */
    internal suspend fun createUser(phone: String, pdVersion: String): String {
        val id = newId()
        val assistantVersion = consents.publishedVersion(ConsentType.ASSISTANT)
        users[id] = UserData(
            Profile(
                id, phone, Theme.SYSTEM, Clock.MOSCOW.id,
                listOf(
                    Consent(ConsentType.PERSONAL_DATA, true, pdVersion, pdVersion),
                    Consent(ConsentType.ASSISTANT, false, null, assistantVersion),
                ),
                now(),
            ),
        )
        return id
    }

    internal fun issueTokens(userId: String): TokenPair {
        val tokens = TokenPair("at_" + newId(), "rt_" + newId())
        sessions[tokens.accessToken] = userId
        refreshTokens[tokens.refreshToken] = userId
        return tokens
    }

    /** Swaps a refresh token for a new pair; the old pair stops working. */
    internal fun refresh(refreshToken: String): TokenPair? {
        val userId = refreshTokens.remove(refreshToken) ?: return null
        sessions.values.removeAll { it == userId }
        return issueTokens(userId)
    }

    /** Removes the current user with all their data and sessions. */
    internal fun deleteCurrentUser() {
        val id = current.profile.userId
        users.remove(id)
        sessions.values.removeAll { it == id }
        refreshTokens.values.removeAll { it == id }
        current = nobody
    }

    private class Idempotent(val request: Any, val expiresAt: OffsetDateTime, var response: StoredResponse<*>? = null)

    private val idempotencyLock = Mutex()
    private val idempotent = mutableMapOf<String, Idempotent>()

    /**
     * Runs [block] once per [key]: a repeat with the same request gets the stored response, one
     * with another request IDEMPOTENCY_CONFLICT, one while the first still runs REQUEST_IN_PROGRESS.
     */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun <T> idempotent(
        key: String,
        request: Any,
        expiresAt: OffsetDateTime,
        block: suspend () -> StoredResponse<T>,
    ): StoredResponse<T> {
        val stored = idempotencyLock.withLock {
            val entry = idempotent[key]?.takeIf { it.expiresAt.isAfter(now()) }
            if (entry == null) idempotent[key] = Idempotent(request, expiresAt)
            else if (entry.request != request) throw apiError("IDEMPOTENCY_CONFLICT", 422)
            else if (entry.response == null) throw inProgressError(1)
            entry?.response
        }
        if (stored != null) return stored as StoredResponse<T>
        return try {
            block().also { response -> idempotencyLock.withLock { idempotent[key]?.response = response } }
        } catch (e: Throwable) {
            idempotencyLock.withLock { idempotent.remove(key) }
            throw e
        }
    }
}
