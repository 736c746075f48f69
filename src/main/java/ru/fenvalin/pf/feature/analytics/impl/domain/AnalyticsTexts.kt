package ru.fenvalin.pf.feature.analytics.impl.domain

import java.time.YearMonth
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun

/** The analytics screen's captions for periods, their coverage and unread statement lines. */
object AnalyticsTexts {
    private val QUARTERS = listOf("I", "II", "III", "IV")

    /** «Март 2026», «II квартал 2026», «2026», «За всё время». */
    fun periodTitle(key: PeriodKey): String = when {
        key == PeriodKey.ALL_TIME -> "За всё время"
        !key.isCalendar() -> key.value
        key.type == PeriodType.QUARTER -> "${QUARTERS[key.index!! - 1]} квартал ${key.year}"
        key.type == PeriodType.MONTH -> RussianDates.monthTitle(YearMonth.of(key.year, key.index!!))
        else -> key.value
    }

    /** The unit the period navigator steps by. */
    fun unitName(type: PeriodTypeCode): String = when (type) {
        PeriodTypeCode.QUARTER -> "квартал"
        PeriodTypeCode.YEAR -> "год"
        PeriodTypeCode.ALL_TIME -> "период"
        else -> "месяц"
    }

    /** A partly covered month with no previous period: the first month of the data. */
    fun isEarly(type: PeriodTypeCode, period: AnalyticsPeriodInfo, hasPrevious: Boolean): Boolean =
        type == PeriodTypeCode.MONTH && !hasPrevious && period.coverage.effective == Coverage.PARTIAL

    /** An early month is named by the days it has data for, any other period by its title. */
    fun periodLabel(key: PeriodKey, period: AnalyticsPeriodInfo, type: PeriodTypeCode, early: Boolean): String {
        val from = period.dataFrom?.toLocalDate()
        val to = period.dataTo?.toLocalDate()
        return if (early && type == PeriodTypeCode.MONTH && from != null && to != null) {
            RussianDates.dayRange(from, to, yearTail = true)
        } else {
            periodTitle(key)
        }
    }

    /** The coverage caption; null for a fully covered period. */
    fun coverage(period: AnalyticsPeriodInfo): String? {
        val base = when (period.coverage.effective) {
            Coverage.COMPLETE -> return null
            Coverage.NO_DATA -> return "За этот период данных нет"
            else -> {
                val from = period.dataFrom?.toLocalDate()
                val to = period.dataTo?.toLocalDate()
                if (from != null && to != null) "Данные за ${RussianDates.dayRange(from, to)}" else "Данные за часть периода"
            }
        }
        // Only the first gap is named.
        val gap = period.gaps.firstOrNull()
            ?.let { ", без ${RussianDates.dayRange(it.from.toLocalDate(), RussianDates.lastDayOf(it))}" } ?: ""
        val open = if (!period.isCurrent) " · период неполный" else ""
        return "$base$gap$open"
    }

    /**
     * All time: its date range; a partly covered quarter or year: its months with data, counted in
     * [zone]. Null for a month and for a fully covered period.
     */
    fun partialPeriod(period: AnalyticsPeriodInfo, type: PeriodTypeCode, zone: ZoneId): String? = when {
        type == PeriodTypeCode.ALL_TIME -> {
            val from = period.range.from.atZoneSameInstant(zone).toLocalDate()
            val to = period.range.to.atZoneSameInstant(zone).minusNanos(1).toLocalDate()
            val gaps = if (period.gaps.isEmpty()) "" else " · есть пропуски в данных"
            "${RussianDates.dayRange(from, to, yearTail = true)}$gaps"
        }
        type == PeriodTypeCode.MONTH || period.coverage.effective == Coverage.COMPLETE -> null
        period.coverage.effective == Coverage.NO_DATA -> "За этот период данных нет"
        else -> {
            val from = period.dataFrom?.let { YearMonth.from(it.atZoneSameInstant(zone)) }
            val to = period.dataTo?.let { YearMonth.from(it.atZoneSameInstant(zone).minusSeconds(1)) }
            if (from == null || to == null) {
                null
            } else {
                val months = RussianDates.monthRange(from, to).replaceFirstChar { it.uppercase() }
                val year = if (from.year == to.year) " ${to.year}" else ""
                val unit = if (type == PeriodTypeCode.QUARTER || type == PeriodTypeCode.ROLLING_QUARTER) "квартал" else "год"
                "$months$year · $unit неполный"
            }
        }
    }

    /** «3 строки за март не прочитали — суммы могут быть неполными». */
    fun unreadLines(count: Int, type: PeriodTypeCode, period: AnalyticsPeriodInfo): String {
        val scope = if (type == PeriodTypeCode.MONTH) "за ${RussianDates.monthNominative(period.range.from.month)}" else "за период"
        return "${countWithNoun(count, "строку", "строки", "строк")} $scope не прочитали — суммы могут быть неполными"
    }
}
