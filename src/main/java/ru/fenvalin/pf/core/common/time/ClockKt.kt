@file:JvmName("ClockKt")

package ru.fenvalin.pf.core.common.time

import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * Часы, показывающие тот же момент, что и исходные, но в зоне [zone].
 */
public fun Clock.withZone(zone: ZoneId): Clock = object : Clock {
    override val zone: ZoneId = zone
    // Keeps the same instant and changes only the offset: 12:00Z in Europe/Moscow reads
    // 15:00+03:00.
    override fun now(): OffsetDateTime = this@withZone.now().atZoneSameInstant(zone).toOffsetDateTime()
}
