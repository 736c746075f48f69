/*
 * Simulates sign-in by a phone call with three in-memory maps per instance: verifications by
 * token, registration tokens to phones, and recent start times per number. startPhoneVerification
 * validates the request, rate-limits it and hands out a verification token.
 * streamPhoneVerification polls status until the state leaves PENDING, and status uses the clock
 * to decide whether the call has been heard. A verified known number gets tokens from the backend;
 * an unknown one gets a registration token that register consumes once to create the user. All map
 * access happens under the backend mutex.
 */
package ru.fenvalin.pf.mock.api

import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.PhoneVerification
import ru.fenvalin.pf.core.api.model.PhoneVerificationEvent
import ru.fenvalin.pf.core.api.model.RefreshTokenRequest
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.RegisterResponse
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.api.model.VerificationStatus
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ResponseTiming
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.idempotentResponse
import ru.fenvalin.pf.mock.rateLimitedError
import ru.fenvalin.pf.mock.unauthorizedError

/**
 * Sign-in by a phone call. The server hears the call [MockConfig.callVerifySeconds] after it gave
 * out the number (the time a person takes to dial), so a number is verified that long after the
 * request unless the request expired first. A verified number of a known user gets tokens; a new
 * one gets a registration token for [register].
 */
class MockAuthApi internal constructor(private val backend: MockBackend) : AuthApi {
    /**
     * tokens and registrationToken are filled on the first verified status check and reused
     * afterwards, so polling again never issues a second pair or a second registration.
     */
    private class Verification(val phone: String, val startedAt: OffsetDateTime, val expiresAt: OffsetDateTime) {
        var tokens: TokenPair? = null
        var registrationToken: String? = null
    }

    private val verifications = mutableMapOf<String, Verification>()
    private val registrations = mutableMapOf<String, String>()
    /**
     * The start times of each ten-digit number, pruned to START_WINDOW on every start.
     */
    private val starts = mutableMapOf<String, MutableList<OffsetDateTime>>()

    override suspend fun startPhoneVerification(
        key: IdempotencyKey,
        request: StartPhoneVerificationRequest,
    ): PhoneVerification = backend.idempotentResponse(key.value, request) {
        backend.simulateNetwork()
        backend.maybeInjectError(MockErrorOperation.PHONE_START)
        // Keeps only the digits and drops a leading 7 or 8 from an eleven-digit number. Example:
        // "+7 (912) 345-67-89" becomes "79123456789", then "9123456789", and "8 912 345 67 89"
        // gives the same. The verification stores it with a "+7" prefix.
        val digits = request.phone.filter(Char::isDigit).let { if (it.length == 11 && it[0] in "78") it.drop(1) else it }
        if (digits.length != 10) {
            throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("phone", "INVALID_FORMAT", "Russian mobile number expected")))
        }
        if (!request.pdConsentAccepted || !request.ageConfirmed) throw backend.apiError("CONSENT_REQUIRED", 403)
        // The start is recorded with the consents before the version check, so an attempt with an
        // outdated version is recorded too.
        backend.consents.recordStart(request.pdConsentVersion, key.value)
        if (request.pdConsentVersion != backend.consents.publishedVersion(ConsentType.PERSONAL_DATA)) {
            throw backend.apiError("CONSENT_OUTDATED", 422)
        }
        val now = backend.now()
        val token = backend.mutex.withLock {
            val recent = starts.getOrPut(digits) { mutableListOf() }
            // Drops the starts whose window has ended by now. Example: starts at 10:00, 10:03 and
            // 10:05 with a fourth at 10:07 gives retryAt 10:10, 180 seconds away. At exactly 10:10
            // the 10:00 start is dropped and the request passes.
            recent.removeAll { !it.plus(START_WINDOW).isAfter(now) }
            if (recent.size >= MAX_STARTS) {
                val retryAt = recent.first().plus(START_WINDOW)
                throw backend.rateLimitedError(retryAt, Duration.between(now, retryAt).seconds)
            }
            recent += now
            backend.newId().also { verifications[it] = Verification("+7$digits", now, now.plusSeconds(TTL_SECONDS)) }
        }
        // Uses the same now as the stored Verification, so the reported expiry equals the one
        // status checks.
        val expiresAt = now.plusSeconds(TTL_SECONDS)
        // The expiry as HH:mm in the device zone and in Moscow time. Collecting into a set leaves
        // one label when both zones show the same time.
        val labels = setOf(ZoneId.systemDefault(), Clock.MOSCOW).map { expiresAt.atZoneSameInstant(it).format(HH_MM) }.toSet()
        backend.uiEvidence.phoneResult(TTL_SECONDS.toInt(), expiresAt.toInstant().toEpochMilli(), labels)
        PhoneVerification(
            token, CALLBACK_NUMBER, expiresAt, TTL_SECONDS.toInt(), now.toInstant(),
            ResponseTiming(now.toInstant(), backend.elapsedClock?.nowMillis()),
        )
    }

    /**
     * The first PENDING is emitted once. Later PENDING polls, one second apart, are silent.
     * VERIFIED or EXPIRED is emitted and ends the flow, and an unknown token ends it at once with
     * EXPIRED.
     */
    override fun streamPhoneVerification(verificationToken: String): Flow<PhoneVerificationEvent> = flow {
        backend.openStream()
        var pendingSent = false
        while (true) {
            val event = backend.mutex.withLock { status(verificationToken) }
            if (event.status != VerificationStatus.PENDING || !pendingSent) emit(event)
            if (event.status != VerificationStatus.PENDING) return@flow
            pendingSent = true
            delay(POLL_MILLIS)
        }
    }

    private fun status(token: String): PhoneVerificationEvent {
        val v = verifications[token] ?: return PhoneVerificationEvent(VerificationStatus.EXPIRED)
        val now = backend.now()
        // The call is heard callVerifySeconds after the start. With the defaults of 5 s and a 300
        // s TTL, polls from 5 s on see VERIFIED. With callVerifySeconds of 300 or more, the number
        // is never verified and turns EXPIRED at 300 s. The verified branch is checked first, so a
        // verified number stays VERIFIED after expiry.
        val verifiedAt = v.startedAt.plusSeconds(backend.config.callVerifySeconds)
        return when {
            verifiedAt.isBefore(v.expiresAt) && !now.isBefore(verifiedAt) -> {
                val userId = backend.userIdByPhone(v.phone)
                if (userId != null) {
                    val tokens = v.tokens ?: backend.issueTokens(userId).also { v.tokens = it }
                    PhoneVerificationEvent(VerificationStatus.VERIFIED, false, tokens.accessToken, tokens.refreshToken)
                } else {
                    // The phone is also kept under the registration token, which is what register
                    // looks up and removes.
                    val registration = v.registrationToken ?: backend.newId().also { v.registrationToken = it; registrations[it] = v.phone }
                    PhoneVerificationEvent(VerificationStatus.VERIFIED, true, registrationToken = registration)
                }
            }
            !now.isBefore(v.expiresAt) -> PhoneVerificationEvent(VerificationStatus.EXPIRED)
            else -> PhoneVerificationEvent(VerificationStatus.PENDING)
        }
    }

    /** Registers the new user a verified call stands for, with the consent they accepted. */
    override suspend fun register(key: IdempotencyKey, request: RegisterRequest): RegisterResponse =
        backend.idempotentResponse(key.value, request) {
            // The consent version is checked before the token is taken, so an outdated version
            // leaves the token usable. The token is removed under the lock, so it works once: a
            // second register with a new key gets INVALID_TOKEN, while the same key replays
            // through idempotentResponse. A phone that has an account by then reuses that id.
            backend.simulateNetwork()
            backend.consents.rejectRegisterIfConfigured()
            if (request.pdConsentVersion != backend.consents.publishedVersion(ConsentType.PERSONAL_DATA)) {
                throw backend.apiError("CONSENT_OUTDATED", 422)
            }
            val (userId, tokens) = backend.mutex.withLock {
                val phone = registrations.remove(request.registrationToken) ?: throw backend.unauthorizedError("INVALID_TOKEN")
                val id = backend.userIdByPhone(phone) ?: backend.createUser(phone, request.pdConsentVersion)
                id to backend.issueTokens(id)
            }
            backend.consents.recordRegister(request.pdConsentVersion)
            RegisterResponse(tokens.accessToken, tokens.refreshToken, userId)
        }

    /** A new token pair for a valid refresh token; the old pair stops working. */
    override suspend fun refresh(request: RefreshTokenRequest): TokenPair {
        backend.simulateNetwork()
        // The backend's refresh answering null becomes TOKEN_REVOKED.
        return backend.mutex.withLock { backend.refresh(request.refreshToken) } ?: throw backend.unauthorizedError("TOKEN_REVOKED")
    }

    /** The consent document of [type] in its published version; reading it also probes availability. */
    override suspend fun getConsentDocument(type: ConsentType): ConsentDocument {
        // Only the personal-data document records UI evidence, with the elapsed-clock reading when
        // there is one.
        if (type == ConsentType.PERSONAL_DATA) backend.uiEvidence.personalDataRead(backend.elapsedClock?.nowMillis())
        return backend.consents.readDocument(type)
    }

    private companion object {
        const val TTL_SECONDS = 300L
        /**
         * At most this many starts per number within any START_WINDOW.
         */
        const val MAX_STARTS = 3
        const val POLL_MILLIS = 1_000L
        const val CALLBACK_NUMBER = "+74950000000"
        val START_WINDOW: Duration = Duration.ofMinutes(10)
        val HH_MM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
