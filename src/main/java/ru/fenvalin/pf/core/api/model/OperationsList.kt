package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Страница операций; следующая страница запрашивается курсором [nextBefore]. [summary] —
 * итоги месяцев страницы, [range] — границы данных, [timeZone] — зона источника.
 */
@Serializable
data class OperationsList(
    val items: List<OperationItem>,
    val summary: List<MonthSummary>? = null,
    val range: DateRange? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val nextBefore: OffsetDateTime? = null,
    val state: FeedState? = null,
    val timeZone: String? = null,
)
