/*
 * Holds the sign-in state shared by the phone, call and consent steps: the entered phone, the
 * verification request and its idempotency key, the received verification with its two deadlines,
 * and registration and consent data. newPhoneRequest starts a request with a fresh key,
 * verificationReceived stores the result and derives both deadlines, and reset clears everything
 * except, optionally, a pending phone-start wait.
 */
package ru.fenvalin.pf.feature.auth.impl.domain

import java.time.Instant

import javax.inject.Inject
import javax.inject.Singleton

import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.PhoneVerification
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ServerDeadline

@Singleton
internal class SignInFlow @Inject constructor() {
    @Volatile var phone: String = ""
    @Volatile var phoneRequest: StartPhoneVerificationRequest? = null
    @Volatile var phoneRequestKey: String? = null

    private var trackedPhoneKey: IdempotencyKey? = null
    private var startGate: PhoneStartGate? = null

    /**
     * The gate is created on the first call and reused after that, so the clock passed on later
     * calls is ignored.
     */
    internal fun phoneStartGate(clock: ElapsedClock): PhoneStartGate =
        startGate ?: PhoneStartGate(clock).also { startGate = it }
    @Volatile var verification: PhoneVerification? = null
        private set
    @Volatile var callDeadline: Instant? = null
        private set
    @Volatile var callServerDeadline: ServerDeadline? = null
        private set

    @Volatile var registrationToken: String? = null
    @Volatile var registrationRequest: RegisterRequest? = null
    @Volatile var consentDocument: ConsentDocument? = null
    @Volatile var consentRefreshRequired: Boolean = false

    fun clearVerification() {
        verification = null
        callDeadline = null
        callServerDeadline = null
    }

    fun verificationReceived(v: PhoneVerification, receivedAt: Instant) {
        verification = v
        callDeadline = CallDeadline.of(v, receivedAt)
        // expiresIn is widened to Long and passed with expiresAt; it may be null.
        callServerDeadline = v.responseTiming.deadline(
            v.expiresIn?.toLong(),
            v.expiresAt.toInstant(),
        )
    }

    fun newPhoneRequest(clock: ElapsedClock): IdempotencyKey {
        val key = IdempotencyKey.random(clock)
        // Starting a new phone request drops any registration token and request left over from the
        // previous one.
        registrationToken = null
        registrationRequest = null
        trackedPhoneKey = key
        phoneRequestKey = key.value
        return key
    }

    /**
     * Returns the in-memory key object when its value matches the stored string, otherwise
     * rebuilds a key from the string; returns null when no key is stored.
     */
    fun currentPhoneKey(): IdempotencyKey? =
        phoneRequestKey?.let { persisted ->
            trackedPhoneKey?.takeIf { it.value == persisted } ?: IdempotencyKey(persisted)
        }

    fun reset(keepPhoneStartWait: Boolean = false) {
        val gate = startGate
        // The gate is kept only when keepPhoneStartWait is set and the gate still requires a new
        // intent; in every other case it is cleared.
        if (!(keepPhoneStartWait && gate != null && gate.newIntentRequired)) {
            gate?.clear()
        }
        clearVerification()
        registrationToken = null
        phoneRequestKey = null
        trackedPhoneKey = null
        phoneRequest = null
        consentDocument = null
        consentRefreshRequired = false
        registrationRequest = null
    }
}
