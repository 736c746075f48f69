package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.PeriodKey

/**
 * Краткое описание аналитического периода.
 */
@Serializable
public data class AnalyticsPeriodItem(
    val key: PeriodKey,
    val range: DateRange,
    val coverage: Coverage,
)
