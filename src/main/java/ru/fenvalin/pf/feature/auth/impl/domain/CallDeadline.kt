package ru.fenvalin.pf.feature.auth.impl.domain

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import ru.fenvalin.pf.core.api.model.PhoneVerification

/** Wall deadline of the active call attempt, derived from the start response. */
object CallDeadline {
    /**
     * Uses [PhoneVerification.expiresIn] relative to [receivedAt] when present. Otherwise the
     * remainder between [PhoneVerification.serverTime] and [PhoneVerification.expiresAt] (never
     * negative) is added to [receivedAt]; without a server time there is no deadline.
     */
    fun of(verification: PhoneVerification, receivedAt: Instant): Instant? =
        verification.expiresIn?.let { receivedAt.plusSeconds(it.coerceAtLeast(0).toLong()) }
            ?: verification.serverTime?.let { serverTime ->
                val remaining = Duration.between(serverTime, verification.expiresAt.toInstant())
                // A server time already past expiresAt clamps to zero, so the deadline is
                // receivedAt itself and never earlier.
                receivedAt.plus(if (remaining.isNegative) Duration.ZERO else remaining)
            }

    /**
     * 24-hour "HH:mm" in the given zone. Locale.ROOT keeps ASCII digits whatever the device locale
     * is.
     */
    fun clockText(deadline: Instant, zone: ZoneId): String {
        val time = deadline.atZone(zone)
        return "%02d:%02d".format(Locale.ROOT, time.hour, time.minute)
    }
}
