package ru.fenvalin.pf.core.common.time

import java.time.Duration
import java.time.Instant

public data class ResponseTiming(
    val serverDate: Instant? = null,
    val receivedElapsedMillis: Long? = null,
) {
    /**
     * Converts a response validity into a deadline anchored at [receivedElapsedMillis].
     *
     * A non-negative [durationSeconds] is preferred; otherwise [target] is measured from
     * [serverDate]. Returns null when there is no receive anchor or no usable length.
     */
    public fun deadline(
        durationSeconds: Long? = null,
        target: Instant? = null,
    ): ServerDeadline? {
        // Without a receive anchor there is no deadline, even when a duration or target is given.
        val anchor = receivedElapsedMillis ?: return null
        // Seconds above Long.MAX_VALUE / 1000 saturate instead of overflowing, and 30 s becomes
        // 30_000 ms. A negative duration falls back to [target].
        val ttlMillis = durationSeconds
            ?.takeIf { it >= 0L }
            ?.let { seconds ->
                if (seconds > Long.MAX_VALUE / 1_000L) Long.MAX_VALUE else seconds * 1_000L
            }
            ?: target?.let { end ->
                serverDate?.let { start ->
                    // A span too large for a millisecond count gives no usable local deadline.
                    runCatching {
                        // A target before [serverDate] gives 0, a deadline already reached. An
                        // overflowing span throws inside runCatching and yields null.
                        Duration.between(start, end).toMillis().coerceAtLeast(0L)
                    }.getOrNull()
                }
            }
            ?: return null
        return ServerDeadline(anchor, ttlMillis)
    }
}
