/*
 * Serializable analytics status carrying staleness and recalculation flags, a data range, month
 * and unread-line counts, and timestamps encoded through OffsetDateTimeSerializer.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Only lastOperationAt may be omitted when decoding; every other field has no default and must be
 * present.
 */
@Serializable
data class AnalyticsState(
    val stale: Boolean,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val lastOperationAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataFrom: OffsetDateTime,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataTo: OffsetDateTime,
    val fullMonths: Int,
    val unreadLinesCount: Int,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val calculatedAt: OffsetDateTime,
    val recalculating: Boolean,
)
