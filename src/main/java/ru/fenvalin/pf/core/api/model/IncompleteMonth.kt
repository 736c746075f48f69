package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Месяц, данные за который неполные. [gaps] — диапазоны без данных.
 */
@Serializable
data class IncompleteMonth(
    val month: String,
    val range: DateRange,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataFrom: OffsetDateTime,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataTo: OffsetDateTime,
    val gaps: List<DateRange>,
    val inProgress: Boolean,
)
