package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Сводка покрытия выписками.
 *
 * [uploadCount] — сколько выписок (источников) загружено.
 * [operationCount] — всего операций в хранилище.
 * [firstOperationAt]/[lastOperationAt] — границы дат операций.
 * [gaps] — пропуски покрытия выписками.
 */
@Serializable
data class StatementsSummary(
    val uploadCount: Int,
    val operationCount: Int,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val firstOperationAt: OffsetDateTime,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val lastOperationAt: OffsetDateTime,
    val gaps: List<DateRange>,
)
