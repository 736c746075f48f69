package ru.fenvalin.pf.feature.operations.impl.domain

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * The wire encoding of an operation timestamp.
 *
 * [OffsetDateTime.toString] omits the seconds field (`2025-11-20T10:30+03:00`) when the seconds
 * are zero; [DateTimeFormatter] `ISO_OFFSET_DATE_TIME` always prints `ss`.
 */
internal object OperationTimestamp {
    /**
     * The fixed form keeps seconds, giving 2025-11-20T10:30:00+03:00 rather than 10:30+03:00.
     */
    fun toWire(at: OffsetDateTime): String =
        at.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
