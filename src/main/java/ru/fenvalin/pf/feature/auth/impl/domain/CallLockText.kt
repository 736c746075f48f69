/*
 * Builds the Russian lock message for rate-limited calls, either from a given remaining time in
 * milliseconds or from the gap between now and retryAt. Both paths round up to whole minutes with
 * a minimum of one, and append the local clock time when retryAt is known.
 */
package ru.fenvalin.pf.feature.auth.impl.domain

import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import ru.fenvalin.pf.core.common.time.pluralize

/** Russian wording for the call limit lock. */
object CallLockText {
    /** A null [retryAt] means no clock-time hint. */
    fun withRemaining(retryAt: OffsetDateTime?, remainingMillis: Long?, zone: ZoneId): String {
        val base = "Слишком много попыток. Позвонить можно будет"
        val local = retryAt?.atZoneSameInstant(zone)
        val hint = local?.let { ", в %02d:%02d".format(Locale.ROOT, it.hour, it.minute) }.orEmpty()
        if (remainingMillis == null) {
            return "$base позже$hint"
        }
        // Ceiling division: 61_000 ms gives (61_000 + 59_999) / 60_000 = 2 minutes, while 0 ms
        // gives 0, which the next line lifts to 1.
        val minutes = (remainingMillis.coerceAtLeast(0) + 59_999) / 60_000
        val whole = minutes.coerceAtLeast(1)
        return "$base через $whole ${pluralize(whole.toInt(), "минуту", "минуты", "минут")}$hint"
    }

    fun of(retryAt: OffsetDateTime?, now: OffsetDateTime, zone: ZoneId): String {
        val base = "Слишком много попыток. Позвонить можно будет"
        // With no retryAt this variant shows no time at all, whereas withRemaining still adds the
        // remaining minutes.
        if (retryAt == null) return "$base позже"
        // Remaining seconds rounded up to whole minutes, at least one.
        val seconds = Duration.between(now, retryAt).seconds.coerceAtLeast(0)
        val minutes = ((seconds + 59) / 60).toInt().coerceAtLeast(1)
        val local = retryAt.atZoneSameInstant(zone)
        val time = "%02d:%02d".format(Locale.ROOT, local.hour, local.minute)
        return "$base через $minutes ${pluralize(minutes, "минуту", "минуты", "минут")}, в $time"
    }
}
