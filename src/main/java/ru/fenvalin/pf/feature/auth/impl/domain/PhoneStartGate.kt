package ru.fenvalin.pf.feature.auth.impl.domain

import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock

/**
 * Cooldown state of the phone-authorization start. A thin wrapper over [RequestRetryGate] that
 * also keeps the received rate limit for presentation.
 */
class PhoneStartGate(clock: ElapsedClock) {
    /** Rate limit as received, for showing the lock. */
    data class RateLimit(
        val retryAt: OffsetDateTime?,
        val presentation: ErrorPresentation,
        val requestRetryable: Boolean?,
    )

    private val gate = RequestRetryGate(clock)

    /** Set by a `RATE_LIMITED` error: the current intent is retired and a new one is required. */
    var newIntentRequired = false
        private set

    var receivedRateLimit: RateLimit? = null
        private set

    val readiness: Flow<Boolean>
        get() = gate.readiness

    fun isReady(): Boolean = gate.isReady()

    fun isExplicitlyForbidden(): Boolean = gate.isExplicitlyForbidden()

    /** A `RATE_LIMITED` error locks for its window and retires the intent; any other error is recorded. */
    fun record(error: AppError) {
        // Only a rate-limit error retires the intent. Other errors leave newIntentRequired as it
        // is.
        if (error is AppError.RateLimited) {
            newIntentRequired = true
            // retryAt falls back to the response's value for display. The gate still receives
            // error.retryAt unchanged.
            receivedRateLimit =
                RateLimit(
                    retryAt = error.retryAt ?: error.response?.retryAt,
                    presentation = error.presentation,
                    requestRetryable = error.requestRetryable,
                )
            // The gate gets the response without its request-retryable flag.
            gate.record(
                AppError.RateLimited(
                    retryAt = error.retryAt,
                    retryAfterSeconds = error.retryAfterSeconds,
                    response = error.response?.copy(requestRetryable = null),
                ),
            )
        } else {
            gate.record(error)
        }
    }

    /**
     * Resets the intent flag, the stored limit and the gate together, so readiness and the shown
     * lock cannot disagree.
     */
    fun clear() {
        newIntentRequired = false
        receivedRateLimit = null
        gate.clear()
    }
}
