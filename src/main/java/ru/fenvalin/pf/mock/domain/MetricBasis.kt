package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.common.time.DateRange

/**
 * The period a metric was counted on, with its complete-month count.
 */
data class MetricBasis(
    /** The date range the numbers are counted on. */
    val range: DateRange,
    /** Calendar months that range covers fully. */
    val fullMonths: Int,
)
