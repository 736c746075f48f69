package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/** Сводка месяца: границы, расход и доход. */
@Serializable
public data class MonthSummary(
    val month: String,
    val range: DateRange,
    val expense: Money,
    val income: Money,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataTo: OffsetDateTime? = null,
)
