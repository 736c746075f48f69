package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType

/**
 * Parameter snapshot for one analytics domain: the selected period type, the period key and
 * the transfer display mode.
 */
@Serializable
data class AnalyticsParams(
    val period: PeriodTypeCode,
    val date: PeriodKey,
    val transferMode: TransferMode,
) {
    /**
     * Whether [period] and [date] form a consistent selection. Calendar periods need a calendar
     * [date] of the matching type, ALL_TIME needs [PeriodKey.ALL_TIME], rolling periods need a
     * [date] whose raw value equals the period code, and UNKNOWN is never valid.
     */
    fun isValidSelection(): Boolean {
        // Malformed keys are rejected here before any type is inspected.
        if (!PeriodKey.isValid(date.value)) return false
        // Without an else branch, a new PeriodTypeCode value must be handled here before this
        // compiles.
        return when (period) {
            PeriodTypeCode.MONTH -> date.isCalendar() && date.type == PeriodType.MONTH
            PeriodTypeCode.QUARTER -> date.isCalendar() && date.type == PeriodType.QUARTER
            PeriodTypeCode.YEAR -> date.isCalendar() && date.type == PeriodType.YEAR
            PeriodTypeCode.ALL_TIME -> date == PeriodKey.ALL_TIME
            // Rolling selections carry no calendar date, so the key's raw value must be exactly
            // the period code.
            PeriodTypeCode.ROLLING_YEAR, PeriodTypeCode.ROLLING_QUARTER ->
                date.value == period.code
            PeriodTypeCode.UNKNOWN -> false
        }
    }
}
