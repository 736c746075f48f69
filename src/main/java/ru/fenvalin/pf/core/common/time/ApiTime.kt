package ru.fenvalin.pf.core.common.time

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** The wire form of a moment: ISO-8601 with its offset, e.g. `2026-03-01T00:00:00+03:00`. */
public fun OffsetDateTime.toApiString(): String = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
