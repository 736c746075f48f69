package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange

/**
 * Настройки загрузки выписки: предлагаемый период выгрузки [suggestedPeriod] (конец
 * исключающий) в зоне [timeZone], уже загруженные данные [loaded] и предельный размер файла.
 */
@Serializable
data class ImportConfig(
    val suggestedPeriod: DateRange,
    val timeZone: String? = null,
    val loaded: StatementsSummary? = null,
    val maxFileSizeBytes: Long? = null,
    /** Ссылка на выгрузку выписки за [suggestedPeriod] в банке. */
    val downloadUrl: String? = null,
)
