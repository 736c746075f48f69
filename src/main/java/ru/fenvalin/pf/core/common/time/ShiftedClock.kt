package ru.fenvalin.pf.core.common.time

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * A wall clock that starts at [start] when it is created and then runs at the real pace, read in
 * the zone that [zoneOf] gives at each call.
 */
public class ShiftedClock(
    start: OffsetDateTime,
    private val zoneOf: () -> ZoneId,
) : Clock {
    private val shift: Duration = Duration.between(Instant.now(), start.toInstant())

    override val zone: ZoneId get() = zoneOf()

    override fun now(): OffsetDateTime = OffsetDateTime.ofInstant(Instant.now().plus(shift), zone)
}
