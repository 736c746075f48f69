package ru.fenvalin.pf.mock.domain

/**
 * One page of the history chart plus where it sits in the run: the indexes of
 * the previous and next pages, if there are any.
 */
data class HistoryChartPage(
    val chart: MonthlyChart,
    val index: Int,
    val previous: Int?,
    val next: Int?,
)
