/*
 * Tracks the most recent retry restriction taken from request errors and exposes whether the
 * request may be sent again. record replaces the stored Restriction, while recordEndpointWait
 * merges only a wait and clearOriginalRefusal drops only the refusal. Both flows restart their
 * polling loop via flatMapLatest whenever the state changes. The synchronous getters read the same
 * MutableStateFlow against the injected clock.
 */
package ru.fenvalin.pf.core.common.error

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update

import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ResponseTiming
import ru.fenvalin.pf.core.common.time.ServerDeadline

/**
 * Keeps the latest server-advised retry restriction for a request.
 *
 * The UI only observes readiness; it does not send the request itself.
 */
class RequestRetryGate(
    private val clock: ElapsedClock,
) {
    /**
     * A forbidden refusal blocks readiness regardless of time; needsWait without a deadline leaves
     * readiness false indefinitely.
     */
    private data class Restriction(
        val forbidden: Boolean = false,
        val needsWait: Boolean = false,
        val deadline: ServerDeadline? = null,
    )

    private val restriction = MutableStateFlow(Restriction())

    @OptIn(ExperimentalCoroutinesApi::class)
    val readiness: Flow<Boolean> = restriction.flatMapLatest { value ->
        flow {
            // isReady reads the current state rather than the captured value. With 600 ms left,
            // the loop sleeps 250, 250 and 100 ms and re-emits after each sleep;
            // distinctUntilChanged passes on only the changes.
            emit(isReady())
            while (!value.forbidden && value.needsWait) {
                val left = value.deadline?.remainingMillis(clock) ?: break
                if (left == 0L) break
                // Sleep in steps of at most 250 ms so readiness is re-evaluated regularly.
                delay(minOf(left, 250L))
                emit(isReady())
            }
        }
    }.distinctUntilChanged()

    /** Like [readiness], but ignores the forbidden flag: emits `true` once the wait period has ended. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val waitReadiness: Flow<Boolean> = restriction.flatMapLatest { value ->
        flow {
            // When no wait is pending, remainingMillis returns 0, so this emits true even while
            // the request is forbidden.
            emit(remainingMillis() == 0L)
            while (value.needsWait) {
                val left = value.deadline?.remainingMillis(clock) ?: break
                if (left == 0L) break
                delay(minOf(left, 250L))
                emit(remainingMillis() == 0L)
            }
        }
    }.distinctUntilChanged()

    fun record(error: AppError) {
        // A null capture leaves the existing restriction untouched.
        capture(error)?.let { restriction.value = it }
    }

    private fun capture(error: AppError): Restriction? {
        val metadata = error.response
        // Errors whose response metadata belongs to another context are ignored entirely.
        if (metadata != null && metadata.context != ErrorContext.REQUEST) return null
        // Metadata values take precedence over values carried by the error subtype.
        val seconds = metadata?.retryAfterSeconds ?: when (error) {
            is AppError.RateLimited -> error.retryAfterSeconds
            is AppError.InProgress -> error.retryAfterSeconds?.toLong()
            is AppError.Maintenance -> error.retryAfterSeconds?.toLong()
            else -> null
        }
        val retryAt = metadata?.retryAt ?: when (error) {
            is AppError.RateLimited -> error.retryAt
            is AppError.Api -> error.retryAt
            else -> null
        }
        // A negative seconds value counts as no delay unless a retryAt is also present.
        val hasDelay = (seconds != null && seconds >= 0L) || retryAt != null
        // Without metadata, the deadline is measured from the moment the error is recorded.
        val timing = metadata?.timing ?: ResponseTiming(receivedElapsedMillis = clock.nowMillis())
        // A null requestRetryable does not count as forbidden.
        return Restriction(
            forbidden = error.requestRetryable == false,
            needsWait = hasDelay,
            deadline = timing.deadline(durationSeconds = seconds, target = retryAt?.toInstant()),
        )
    }

    /** Clears the forbidden flag while keeping any pending wait. */
    fun clearOriginalRefusal() = restriction.update { it.copy(forbidden = false) }

    /**
     * Records a wait advice without changing the forbidden flag.  When a wait is already pending,
     * the later of the two deadlines is kept.
     */
    fun recordEndpointWait(error: AppError) {
        val received = capture(error) ?: return
        if (!received.needsWait) return
        // Both deadlines are compared at the same instant.
        val nowElapsed = clock.nowMillis()
        // Freezing the time keeps clock movement between the two remaining-time reads from skewing
        // the comparison.
        val elapsedClock = ElapsedClock { nowElapsed }
        restriction.update { current ->
            val deadline = when {
                !current.needsWait -> received.deadline
                else -> {
                    val existing = current.deadline?.remainingMillis(elapsedClock)
                    val incoming = received.deadline?.remainingMillis(elapsedClock)
                    // If either deadline is unknown, the merged wait has no deadline and stays not
                    // ready until replaced or cleared.
                    if (existing == null || incoming == null) null else if (existing >= incoming) current.deadline else received.deadline
                }
            }
            current.copy(needsWait = true, deadline = deadline)
        }
    }

    fun clear() {
        restriction.value = Restriction()
    }

    fun remainingMillis(): Long? {
        val value = restriction.value
        // Returns 0 when there is no wait, and null when a wait has no deadline.
        return if (value.needsWait) value.deadline?.remainingMillis(clock) else 0L
    }

    fun isExplicitlyForbidden(): Boolean = restriction.value.forbidden

    fun isReady(): Boolean {
        val value = restriction.value
        if (value.forbidden) return false
        if (!value.needsWait) return true
        // A null deadline never compares equal to 0, so the gate stays closed.
        return value.deadline?.remainingMillis(clock) == 0L
    }
}
