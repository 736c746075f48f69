/*
 * Carries the outcome of one statement import as a serializable record: operation counts, the span
 * of operation times, accounts, categorization tallies, coverage and typed notices. Times are
 * serialized with OffsetDateTimeSerializer and notices with ImportNoticeList, and currency falls
 * back to "RUB" when it is not supplied.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/** Результат импорта выписки. `notices` — типизированные предупреждения (см. [ImportNoticeCode]). */
@Serializable
data class ImportResult(
    val operationCount: Int,
    val newCount: Int,
    val duplicateCount: Int,
    val unreadCount: Int,
    @Serializable(with = OffsetDateTimeSerializer::class) val firstOperationAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class) val lastOperationAt: OffsetDateTime? = null,
    val isFirstImport: Boolean,
    val totals: ImportTotals? = null,
    val accounts: List<ImportAccount>,
    val categorizedCount: Int,
    val ownTransferCount: Int,
    val uncategorizedCount: Int,
    val uncategorizedFilters: OperationsFilter? = null,
    val coverage: ImportCoverage,
    @Serializable(with = ImportNoticeList::class) val notices: List<ImportNotice>,
    val currency: String = "RUB",
    val timeZone: String? = null,
) {
    /**
     * Scans notices in order and returns true at the first one with the given code; an empty list
     * yields false.
     */
    fun has(code: ImportNoticeCode): Boolean = notices.any { it.code == code }
}
