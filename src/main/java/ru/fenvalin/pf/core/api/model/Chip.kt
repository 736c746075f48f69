/*
 * Serializable chip that points at a screen, with optional filters or analytics params;
 * isSupported reports whether the chip can be handled.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class Chip(
    val label: String,
    val screen: ChipScreen,
    val filters: OperationsFilter? = null,
    val params: AnalyticsParams? = null,
) {
    val isSupported: Boolean
        get() = when (screen) {
            ChipScreen.OPERATIONS -> true
            // Requires params that pass isValidSelection and have a MONTH, QUARTER or YEAR period;
            // null params give false.
            ChipScreen.ANALYTICS ->
                params?.takeIf { it.isValidSelection() }?.period in setOf(
                    PeriodTypeCode.MONTH,
                    PeriodTypeCode.QUARTER,
                    PeriodTypeCode.YEAR,
                ) == true
            ChipScreen.UNKNOWN -> false
        }
}
