package ru.fenvalin.pf.core.common.time

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId

/** The device's wall clock, read in the zone that [zoneOf] gives at each call. */
public class SystemClock(
    private val zoneOf: () -> ZoneId = { ZoneId.systemDefault() },
) : Clock {
    override val zone: ZoneId get() = zoneOf()

    override fun now(): OffsetDateTime = OffsetDateTime.ofInstant(Instant.now(), zone)
}
