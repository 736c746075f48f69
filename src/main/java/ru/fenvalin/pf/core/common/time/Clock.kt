package ru.fenvalin.pf.core.common.time

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * Источник текущего времени.
 * Инъекция [Clock] вместо вызова [java.time.OffsetDateTime.now] позволяет подменять время в тестах.
 */
interface Clock {
    /** Текущий момент со смещением зоны. */
    public fun now(): OffsetDateTime

    /** Временная зона часов. */
    public val zone: ZoneId

    /** Текущая дата, взятая из [now]. */
    public fun today(): LocalDate = now().toLocalDate()

    /**
     * Reachable as Clock.MOSCOW without an instance; each implementation still declares its own
     * zone, which need not be this one.
     */
    public companion object {
        /** Московская временная зона. */
        public val MOSCOW: ZoneId = ZoneId.of("Europe/Moscow")
    }
}

/**
 * Часы, показывающие тот же момент, что и исходные, но в зоне [zone].
 */
public fun Clock.withZone(zone: ZoneId): Clock = object : Clock {
    override val zone: ZoneId = zone
    // Keeps the same instant and changes only the offset: 12:00Z in Europe/Moscow reads
    // 15:00+03:00.
    override fun now(): OffsetDateTime = this@withZone.now().atZoneSameInstant(zone).toOffsetDateTime()
}
