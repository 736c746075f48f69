/*
 * Serializable chart sample for one date range, pairing an optional value with its coverage, the
 * optional time span of its source data, a note and an action.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Only range and coverage have no default, so decoding fails without them; the other fields
 * default to null and may be absent.
 */
@Serializable
data class ChartPoint(
    val range: DateRange,
    val value: Double? = null,
    @Serializable(with = Coverage.Serializer::class) val coverage: Coverage,
    @Serializable(with = OffsetDateTimeSerializer::class) val dataFrom: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class) val dataTo: OffsetDateTime? = null,
    val note: String? = null,
    val action: BlockAction? = null,
)
