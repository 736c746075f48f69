package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Сведения об аналитическом периоде.
 */
@Serializable
public data class AnalyticsPeriodInfo(
    val range: DateRange,
    val isCurrent: Boolean,
    val coverage: Coverage,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataFrom: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataTo: OffsetDateTime? = null,
    val gaps: List<DateRange>,
)
