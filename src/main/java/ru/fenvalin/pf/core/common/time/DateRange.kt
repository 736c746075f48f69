package ru.fenvalin.pf.core.common.time

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

/**
 * Диапазон дат. [from] включительно, [to] исключительно.
 */
@Serializable
public data class DateRange(
    @Serializable(OffsetDateTimeSerializer::class) public val from: OffsetDateTime,
    @Serializable(OffsetDateTimeSerializer::class) public val to: OffsetDateTime,
) {
    /** Вхождение момента времени: не раньше [from] и строго раньше [to]. */
    public operator fun contains(moment: OffsetDateTime): Boolean = !moment.isBefore(from) && moment.isBefore(to)
}
