/*
 * Works out the analytics figures from the ledger's operations and the covered day ranges that
 * MockBackend's ledger reports, all in the profile's time zone. bounds turns a period type and key
 * into dates from–to with the end excluded. periodInfo grades that span as complete, partial or
 * without data. ops picks the operations inside it and drops own transfers unless the mode's
 * effective value is WITH. analytics combines these into the tiles, monthly points, category
 * breakdowns and four insight cards, which stay locked until enough months hold data. The class
 * keeps no state beyond backend, so each call reads the ledger afresh.
 */
package ru.fenvalin.pf.mock.domain

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.UUID
import ru.fenvalin.pf.core.api.model.AnalyticsNavigation
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodItem
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodsList
import ru.fenvalin.pf.core.api.model.AnalyticsState
import ru.fenvalin.pf.core.api.model.IncompleteMonth
import ru.fenvalin.pf.core.api.model.Coverage as PeriodCoverage
import ru.fenvalin.pf.core.api.model.LockReason
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.money.sum
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType
import ru.fenvalin.pf.core.common.time.countWithNoun
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.ofx.StatementPeriod

/**
 * Computes the analytics of the current user's ledger: period bounds and coverage from the
 * uploaded statements' periods, totals, categories, the monthly history and the insight cards.
 */
class AnalyticsEngine(private val backend: MockBackend) {
    /** Small purchases of one merchant in one month. */
    data class SmallGroup(
        val title: String,
        val count: Int,
        val averageAmount: Money,
        val monthlyAmount: Money,
        val yearlyAmount: Money,
        val total: Money,
        val filters: OperationsFilter?,
    )

    /**
     * The zone is read from the profile on each use, so a timezone change applies from the next
     * call.
     */
    private val zone get() = backend.profileZone()

    /**
     * The first day is the start of the earliest covered range and is null when nothing is
     * covered.
     */
    private fun coverage(): Coverage {
        val days = backend.ledger.coveredDays(zone)
        return Coverage(days.firstOrNull()?.from, days)
    }

    /**
     * This is the exclusive end of the last range. days.last() throws on an empty list, so public
     * entry points check days first.
     */
    private fun Coverage.end(): LocalDate = days.last().to

    /** Days of [from, to) the statements cover. */
    private fun Coverage.covered(from: LocalDate, to: LocalDate): List<Ledger.DayRange> = days.mapNotNull {
        // Each range is clipped to the window. A range of days 1 to 20 (end excluded) clipped to
        // 10 to 31 gives 10 to 20. Ranges that only touch the window are dropped, because a < b
        // fails.
        val a = maxOf(it.from, from); val b = minOf(it.to, to)
        if (a < b) Ledger.DayRange(a, b) else null
    }

    private fun LocalDate.at(): OffsetDateTime = atStartOfDay(zone).toOffsetDateTime()

    private fun range(from: LocalDate, to: LocalDate) = DateRange(from.at(), to.at())

    private fun periodInfo(cov: Coverage, from: LocalDate, to: LocalDate): AnalyticsPeriodInfo {
        val parts = cov.covered(from, to)
        // A 30-day window covered on all 30 days is COMPLETE, on 12 days it is PARTIAL, and with
        // no overlap it is NO_DATA. dataTo is one second before the last covered midnight, so it
        // falls on the last covered day.
        val days = parts.sumOf { ChronoUnit.DAYS.between(it.from, it.to) }
        val coverage = when {
            parts.isEmpty() -> PeriodCoverage.NO_DATA
            days == ChronoUnit.DAYS.between(from, to) -> PeriodCoverage.COMPLETE
            else -> PeriodCoverage.PARTIAL
        }
        val gaps = parts.zipWithNext { a, b -> range(a.to, b.from) }
        val today = backend.now().atZoneSameInstant(zone).toLocalDate()
        return AnalyticsPeriodInfo(
            range(from, to), today >= from && today < to, coverage,
            parts.firstOrNull()?.from?.at(), parts.lastOrNull()?.to?.at()?.minusSeconds(1), gaps,
        )
    }

    /**
     * An operation's day is taken in the profile zone, so an operation near midnight can fall on a
     * different day than its UTC timestamp shows.
     */
    private fun ops(mode: TransferMode, from: LocalDate, to: LocalDate) = backend.ledger.all.filter {
        val day = it.occurredAt.atZoneSameInstant(zone).toLocalDate()
        day >= from && day < to && (it.kind != OperationKind.OWN_TRANSFER || mode.effective == TransferMode.WITH)
    }

    private fun List<LedgerEntry>.expenses() = filter { it.debit }
    private fun List<LedgerEntry>.incomes() = filter { !it.debit }
    private fun List<LedgerEntry>.total() = map { it.amount }.sum()

    /**
     * OperationsFilter takes inclusive days, so the exclusive end is moved back one day.
     */
    private fun filter(from: LocalDate, to: LocalDate, mode: TransferMode, kind: OperationKindFilter?, text: String? = null, category: String? = null) =
        OperationsFilter(text, from.toString(), to.minusDays(1).toString(), category, kind = kind, transferMode = mode)

    /** Months that the statements cover from their first to their last day. */
    private fun fullMonths(cov: Coverage, before: YearMonth? = null): List<YearMonth> = months(cov).filter { m ->
        (before == null || m < before) && cov.covered(m.atDay(1), m.plusMonths(1).atDay(1)).sumOf { ChronoUnit.DAYS.between(it.from, it.to) } == m.lengthOfMonth().toLong()
    }

    private fun months(cov: Coverage): List<YearMonth> {
        val first = YearMonth.from(cov.firstDay ?: return emptyList())
        // One day is taken off the exclusive end. If coverage ends at the 1st of a month, the last
        // month is the one before it.
        val last = YearMonth.from(cov.end().minusDays(1))
        return generateSequence(first) { it.plusMonths(1) }.takeWhile { it <= last }.toList()
    }

    private fun point(cov: Coverage, month: YearMonth, mode: TransferMode): MonthlyPoint {
        val from = month.atDay(1); val to = month.plusMonths(1).atDay(1)
        val info = periodInfo(cov, from, to)
        val ops = ops(mode, from, to)
        val has = info.coverage != PeriodCoverage.NO_DATA
        // A month without data carries null totals instead of zero, so "no statement" stays apart
        // from "spent nothing".
        return MonthlyPoint(
            PeriodKey.ofMonth(month).value, info.range, info.coverage, info.dataFrom, info.dataTo, info.gaps,
            ops.expenses().total().takeIf { has }, ops.incomes().total().takeIf { has }, info.isCurrent,
        )
    }

    /** The selected key resolved to [from, to) dates; a finer calendar key is widened to [type]. */
    private fun bounds(type: PeriodTypeCode, date: PeriodKey?, cov: Coverage): Triple<PeriodKey, LocalDate, LocalDate> {
        // This is the last covered day. Calendar keys start from it when no key is given, and
        // rolling spans end with its month.
        val last = cov.end().minusDays(1)
        val calendar = when (type) {
            PeriodTypeCode.QUARTER -> PeriodType.QUARTER
            PeriodTypeCode.YEAR -> PeriodType.YEAR
            PeriodTypeCode.MONTH -> PeriodType.MONTH
            else -> null
        }
        if (calendar != null) {
            // The period of the calendar type that contains the key's start is used. A month key
            // asked for as YEAR therefore yields that month's whole year.
            val key = PeriodKey.of(calendar, date?.start() ?: last)
            return Triple(key, key.start(), key.endExclusive())
        }
        val lastMonth = YearMonth.from(last)
        return when (type) {
            // If the last covered day is in June, the rolling year runs from the 1st of July a
            // year earlier up to the 1st of the next July. The rolling quarter covers April
            // through June.
            PeriodTypeCode.ROLLING_YEAR -> Triple(PeriodKey.ROLLING_YEAR, lastMonth.minusMonths(11).atDay(1), lastMonth.plusMonths(1).atDay(1))
            PeriodTypeCode.ROLLING_QUARTER -> Triple(PeriodKey.ROLLING_QUARTER, lastMonth.minusMonths(2).atDay(1), lastMonth.plusMonths(1).atDay(1))
            else -> Triple(PeriodKey.ALL_TIME, cov.firstDay!!, cov.end())
        }
    }

    fun analytics(period: PeriodTypeCode?, date: PeriodKey?, mode: TransferMode): AnalyticsSnapshot {
        val cov = coverage()
        // No covered days means no figures at all, only the zone.
        if (cov.days.isEmpty()) return AnalyticsSnapshot(hasData = false, timeZone = zone.id)
        val type = period ?: PeriodTypeCode.MONTH
        val (key, from, to) = bounds(type, date, cov)
        val info = periodInfo(cov, from, to)
        val now = backend.now()
        val today = now.atZoneSameInstant(zone).toLocalDate()
        val ops = ops(mode, from, to)
        val full = fullMonths(cov)
        val all = backend.ledger.all
        // The data is stale when coverage ends more than 45 days before today. Coverage ending 46
        // days ago is stale, 45 days is not.
        val state = AnalyticsState(
            stale = cov.end().isBefore(today.minusDays(STALE_DAYS)),
            lastOperationAt = all.maxOfOrNull { it.occurredAt },
            dataFrom = cov.firstDay!!.at(), dataTo = cov.end().at(), fullMonths = full.size,
            unreadLinesCount = backend.ledger.uploads.values.sumOf { it.unread.size },
            calculatedAt = now, recalculating = false,
        )
        // Only calendar keys get navigation. The next period is offered only while it starts
        // before coverage ends.
        val navigation = if (key.isCalendar()) {
            val firstPeriod = PeriodKey.of(key.type, cov.firstDay)
            AnalyticsNavigation(
                previousPeriodKey(key)?.takeIf(previousKeyInCoverage(Coverage(firstPeriod.start()), cov.firstDay)),
                key.next().takeIf { it.start() < cov.end() },
            )
        } else AnalyticsNavigation()
        val expense = ops.expenses().total()
        val income = ops.incomes().total()
        // This is the month of the window's last day, for example the final month of a quarter.
        // Comparison, typical spending and insights all refer to it.
        val month = YearMonth.from(to.minusDays(1))
        val isMonth = type == PeriodTypeCode.MONTH
        // Only covered days up to and including today count, so future days of the current month
        // do not lower the daily average.
        val dataDays = cov.covered(from, minOf(to, today.plusDays(1))).sumOf { ChronoUnit.DAYS.between(it.from, it.to) }
        val previousMonth = if (isMonth) point(cov, month.minusMonths(1), mode).takeIf { it.coverage != PeriodCoverage.NO_DATA } else null
        // The previous month is cut to as many days as the current data reaches. Data through the
        // 30th compared with a 28-day month takes that whole month. With no dataTo, only its first
        // day is used.
        val sameDay = info.dataTo?.atZoneSameInstant(zone)?.dayOfMonth ?: 1
        val comparison = previousMonth?.let {
            val pFrom = month.minusMonths(1).atDay(1)
            val pTo = pFrom.plusDays(minOf(sameDay, month.minusMonths(1).lengthOfMonth()).toLong())
            Metric(MetricStatus.READY, ops(mode, pFrom, pTo).expenses().total(), range(pFrom, pTo))
        }
        // Up to three full months before the selected month are averaged with integer division.
        // Spending of 30000, 36000 and 33000 gives 33000. expense is non-null here because a full
        // month has data.
        val typicalMonths = fullMonths(cov, month).takeLast(3)
        val typical = if (isMonth && typicalMonths.isNotEmpty()) {
            val basis = MetricBasis(range(typicalMonths.first().atDay(1), typicalMonths.last().plusMonths(1).atDay(1)), typicalMonths.size)
            Metric(MetricStatus.READY, Money(typicalMonths.sumOf { point(cov, it, mode).expense!!.minor } / typicalMonths.size), basis = basis)
        } else null
        val tiles = AnalyticsTiles(
            balance = Metric(MetricStatus.READY, income - expense, info.range,
                shareOfIncome = if (income.minor > 0) (income - expense).minor.toDouble() / income.minor else null),
            expense = Metric(MetricStatus.READY, expense, info.range, comparison = comparison, typical = typical,
                filters = filter(from, to, mode, OperationKindFilter.EXPENSE)),
            dailyExpense = Metric(
                if (dataDays > 0) MetricStatus.READY else MetricStatus.NONE,
                Money(expense.minor / maxOf(dataDays, 1)), info.range,
                comparison = previousMonth?.let { p -> Metric(MetricStatus.READY, Money(p.expense!!.minor / p.days()), p.range) },
            ),
            income = Metric(MetricStatus.READY, income, info.range, filters = filter(from, to, mode, OperationKindFilter.INCOME)),
            forecast = forecast(info, expense, full, cov, mode, today, state.stale, key),
        )
        // The history holds every month from first to last coverage. The monthly chart keeps only
        // the months that start inside the selected window.
        val history = months(cov).map { point(cov, it, mode) }
        val selected = history.filter { YearMonth.parse(it.month).atDay(1) >= from && YearMonth.parse(it.month).atDay(1) < to }
        // The chart stays locked until at least one full month exists, reported as 0 of 1 needed.
        val chartLock = if (full.isEmpty()) MetricLock(LockReason.NEED_FULL_MONTHS, 1, 0) else null
        val chart = MonthlyChart(if (full.isEmpty()) MetricStatus.LOCKED else MetricStatus.READY, chartLock, points = selected)
        // The first history page is placed so the selected month is its last point. An anchor at
        // index 20 starts the page at 9 and shows indexes 9 through 20.
        val anchor = history.indexOfLast { it.month <= PeriodKey.ofMonth(month).value }.coerceAtLeast(0)
        return AnalyticsSnapshot(
            hasData = true,
            params = AnalyticsParams(type, key, mode),
            period = info,
            navigation = navigation,
            state = state,
            timeZone = zone.id,
            tiles = tiles,
            monthlyChart = chart,
            historyChart = page(history, chart, (anchor - PAGE + 1).coerceAtLeast(0)),
            expenseCategories = breakdown(ops.expenses(), from, to, mode, OperationKindFilter.EXPENSE),
            incomeCategories = breakdown(ops.incomes(), from, to, mode, OperationKindFilter.INCOME),
            insights = Insights(
                regular(cov, month, mode),
                notable(cov, ops.expenses(), month, isMonth, mode, from, to),
                bankFees(ops.expenses(), from, to, mode),
                smallFrequent(ops(mode, month.atDay(1), month.plusMonths(1).atDay(1)).expenses(), month, mode),
            ),
            forecastHistory = history,
        )
    }

    /**
     * Days are counted inclusively from dataFrom's date to dataTo's date, and at least 1. Data
     * from the 1st to 23:59:59 on the 31st gives 31.
     */
    private fun MonthlyPoint.days(): Long = maxOf(1L, ChronoUnit.DAYS.between(dataFrom!!.toLocalDate(), dataTo!!.toLocalDate()) + 1)

    private fun forecast(
        info: AnalyticsPeriodInfo, expense: Money, full: List<YearMonth>, cov: Coverage, mode: TransferMode,
        today: LocalDate, stale: Boolean, key: PeriodKey,
    ): Metric? {
        // Only a calendar period that contains today gets a forecast. Stale data, or fewer than
        // three full months, gives a locked metric instead.
        if (!info.isCurrent || !key.isCalendar()) return null
        if (stale) return Metric(MetricStatus.LOCKED, lock = MetricLock(LockReason.STALE_DATA))
        if (full.size < FORECAST_MONTHS) {
            return Metric(MetricStatus.LOCKED, lock = MetricLock(LockReason.NEED_FULL_MONTHS, FORECAST_MONTHS, full.size))
        }
        val basisMonths = full.takeLast(12)
        val basisFrom = basisMonths.first().atDay(1); val basisTo = basisMonths.last().plusMonths(1).atDay(1)
        // The daily rate uses integer division over the whole span from the first to the last
        // basis month, up to 12 months.
        val perDay = ops(mode, basisFrom, basisTo).expenses().total().minor / ChronoUnit.DAYS.between(basisFrom, basisTo)
        // Taking the smaller of tomorrow and the period end keeps the remaining days at zero,
        // never negative. With 1000 per day and 10 days left, 10000 is added to the expense so
        // far.
        val remaining = ChronoUnit.DAYS.between(minOf(today.plusDays(1), key.endExclusive()), key.endExclusive())
        return Metric(MetricStatus.TENTATIVE, expense + Money(perDay * remaining), info.range,
            basis = MetricBasis(range(basisFrom, basisTo), basisMonths.size))
    }

    private fun breakdown(ops: List<LedgerEntry>, from: LocalDate, to: LocalDate, mode: TransferMode, kind: OperationKindFilter): CategoryBreakdown {
        val total = ops.total().minor
        // Operations are grouped by category id. An unknown id shows the id itself as its name.
        // Each share is the category total divided by the overall total, so three categories at
        // 50, 30 and 20 give 0.5, 0.3 and 0.2.
        val items = ops.groupBy { it.categoryId }.map { (id, list) ->
            val category = MockCategories.byId(id)
            CategoryShare(
                id, category?.icon.orEmpty(), category?.name ?: id,
                countWithNoun(list.size, "операция", "операции", "операций"),
                list.total(), list.total().minor.toDouble() / total, filter(from, to, mode, kind, category = id),
            )
        }.sortedByDescending { it.amount }
        return CategoryBreakdown(if (items.isEmpty()) BreakdownStatus.NONE else BreakdownStatus.READY, items)
    }

    /**
     * Titles are matched case-insensitively on letters and spaces only. "Cafe #12 " becomes
     * "cafe".
     */
    private fun key(title: String) = title.lowercase().filter { it.isLetter() || it == ' ' }.trim()

    /** Payments of the same merchant and near the same sum in at least two months of [months]. */
    private fun regularPayments(ops: List<LedgerEntry>, months: Int, mode: TransferMode, from: LocalDate, to: LocalDate): List<RegularPayment> =
        ops.filter { it.kind == OperationKind.EXPENSE }.groupBy { key(it.title) }.mapNotNull { (name, list) ->
            val byMonth = list.groupBy { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) }
            val amounts = list.map { it.amount.minor }
            // A group is dropped when its key is empty, when it spans fewer than two months, when
            // any month holds more than one payment, or when the largest sum exceeds 6/5 of the
            // smallest in integer math. With 500 and 590 the group is kept (limit 600); with 500
            // and 610 it is dropped.
            if (name.isEmpty() || byMonth.size < 2 || byMonth.values.any { it.size > 1 } || amounts.max() > amounts.min() * 6 / 5) return@mapNotNull null
            val last = list.maxBy { it.occurredAt }
            RegularPayment(
                UUID.nameUUIDFromBytes(name.toByteArray()).toString(), last.title, "каждый месяц", last.amount,
                Money(amounts.sum() / amounts.size), filter(from, to, mode, OperationKindFilter.EXPENSE, text = last.title),
            ).takeIf { months > 0 }
        }

    private fun regular(cov: Coverage, month: YearMonth, mode: TransferMode): RegularPaymentsCard {
        // The window is the selected month and the two before it.
        val from = month.minusMonths(2).atDay(1); val to = month.plusMonths(1).atDay(1)
        // For i = 0 the upper bound is the month after the selected one, so each i tests exactly
        // month − i for any coverage.
        val withData = (0L..2L).count { cov.covered(month.minusMonths(it).atDay(1), month.minusMonths(it - 1).atDay(1)).isNotEmpty() }
        val basis = MetricBasis(range(from, to), fullMonths(cov).count { it >= month.minusMonths(2) && it <= month })
        // At least two of the three months need some data. The basis counts only the full months
        // among them.
        if (withData < 2) return RegularPaymentsCard(MetricStatus.LOCKED, basis, MetricLock(LockReason.NEED_MONTHS_WITH_DATA, 2, withData))
        val items = regularPayments(ops(mode, from, to), withData, mode, from, to)
            .filter { it.id !in backend.dismissedPayments }.sortedWith(regularPaymentsOrder)
        if (items.isEmpty()) return RegularPaymentsCard(MetricStatus.NONE, basis)
        return RegularPaymentsCard(
            MetricStatus.READY, basis, items = items, value = items.map { it.monthlyAmount }.sum(), count = items.size,
            filters = filter(from, to, mode, OperationKindFilter.EXPENSE),
        )
    }

    /** The title of a regular payment found anywhere in the history, by its subscription id. */
    fun regularPaymentName(expectedSubscriptionId: String): String? {
        val cov = coverage()
        if (cov.days.isEmpty()) return null
        // All history is searched with own transfers included. A match needs the id with the
        // s_regular_ prefix, and the title of the first match is returned.
        return regularPayments(backend.ledger.all, 1, TransferMode.WITH, cov.firstDay!!, cov.end())
            .firstOrNull { "s_regular_${it.id}" == expectedSubscriptionId }?.title
    }

    private fun notable(cov: Coverage, ops: List<LedgerEntry>, month: YearMonth, isMonth: Boolean, mode: TransferMode, from: LocalDate, to: LocalDate): NotableSpendingCard {
        val before = fullMonths(cov, month).takeLast(3)
        // Only MONTH views with three full months before the selected month get this card.
        if (!isMonth || before.size < 3) {
            return NotableSpendingCard(MetricStatus.LOCKED, lock = MetricLock(LockReason.NEED_FULL_MONTHS, 3, before.size))
        }
        val bFrom = before.first().atDay(1); val bTo = before.last().plusMonths(1).atDay(1)
        // The usual amount per category is its spending over those three months divided by three
        // with integer division.
        val typical = ops(mode, bFrom, bTo).expenses().groupBy { it.categoryId }.mapValues { it.value.total().minor / before.size }
        val items = ops.groupBy { it.categoryId }.mapNotNull { (id, list) ->
            val amount = list.total(); val usual = typical[id] ?: 0
            // A category is notable when it reaches 1.5 times its usual amount and exceeds it by
            // at least NOTABLE_MIN. A usual of 200000 against 320000 qualifies. A category with no
            // history has a usual of 0, so any amount of 100000 or more qualifies.
            if (amount.minor < usual * 3 / 2 || amount.minor - usual < NOTABLE_MIN) return@mapNotNull null
            val category = MockCategories.byId(id)
            NotableSpendingItem(id, category?.name ?: id, category?.icon.orEmpty(), amount, Money(usual),
                filter(from, to, mode, OperationKindFilter.EXPENSE, category = id))
        }.sortedWith(notableSpendingOrder)
        return NotableSpendingCard(if (items.isEmpty()) MetricStatus.NONE else MetricStatus.READY, MetricBasis(range(bFrom, bTo), before.size), items = items)
    }

    private fun bankFees(ops: List<LedgerEntry>, from: LocalDate, to: LocalDate, mode: TransferMode): BankFeesCard {
        val fees = ops.filter { it.categoryId == MockCategories.BANK_FEES }
        if (fees.isEmpty()) return BankFeesCard(MetricStatus.NONE)
        // The titles of the fee operations are listed once each, in the order they first appear.
        return BankFeesCard(MetricStatus.READY, value = fees.total(), kindsName = fees.map { it.title }.distinct().joinToString(", "),
            filters = filter(from, to, mode, OperationKindFilter.EXPENSE, category = MockCategories.BANK_FEES))
    }

    private fun smallFrequent(ops: List<LedgerEntry>, month: YearMonth, mode: TransferMode): SmallFrequentCard {
        val from = month.atDay(1); val to = month.plusMonths(1).atDay(1)
        // The operations cover the whole selected month regardless of the view's window. Only
        // EXPENSE operations up to SMALL_MAX in minor units count, and a title needs at least four
        // of them.
        val groups = ops.filter { it.kind == OperationKind.EXPENSE && it.amount.minor <= SMALL_MAX }.groupBy { key(it.title) }
            .filter { (name, list) -> name.isNotEmpty() && list.size >= SMALL_COUNT }.map { (_, list) ->
                val total = list.total()
                // The monthly amount is the month's total and the yearly amount is twelve times
                // it. Five purchases totalling 1500 give an average of 300 and 18000 a year.
                SmallGroup(list.first().title, list.size, Money(total.minor / list.size), total, total * 12, total,
                    filter(from, to, mode, OperationKindFilter.EXPENSE, text = list.first().title))
            }.sortedWith(smallGroupsOrder)
        if (groups.isEmpty()) return SmallFrequentCard(MetricStatus.NONE, month = month)
        return SmallFrequentCard(MetricStatus.READY, items = groups, value = groups.map { it.total }.sum(), month = month)
    }

    private fun page(history: List<MonthlyPoint>, chart: MonthlyChart, start: Int): HistoryChartPage {
        // start must lie within 0 to the history size, or subList throws. With 30 points and start
        // 12, the page shows 12 to 23, the previous start is 0 and the next is 24.
        val end = minOf(history.size, start + PAGE)
        return HistoryChartPage(
            chart.copy(points = history.subList(start, end)), start,
            if (start > 0) (start - PAGE).coerceAtLeast(0) else null, if (end < history.size) end else null,
        )
    }

    /** The history chart page that starts at [startIndex]. */
    fun historyPage(mode: TransferMode, startIndex: Int): HistoryChartPage {
        val cov = coverage()
        val history = if (cov.days.isEmpty()) emptyList() else months(cov).map { point(cov, it, mode) }
        val full = if (cov.days.isEmpty()) 0 else fullMonths(cov).size
        val chart = MonthlyChart(if (full == 0) MetricStatus.LOCKED else MetricStatus.READY, null)
        // The start index is clamped into the history. An empty history yields an empty page at 0.
        // The chart is locked without lock details when no full month exists.
        return page(history, chart, startIndex.coerceIn(0, maxOf(0, history.size - 1)))
    }

    /** Months a statement of [period] (else [first]..[last]) touches that the data covers only in part. */
    fun incompleteMonths(period: StatementPeriod?, first: OffsetDateTime?, last: OffsetDateTime?): List<IncompleteMonth> {
        // The statement's period bounds are preferred over the first and last operation. When both
        // sources of either bound are missing, the result is empty.
        val from = YearMonth.from((period?.from ?: first ?: return emptyList()).atZoneSameInstant(zone))
        val to = YearMonth.from((period?.to ?: last ?: return emptyList()).atZoneSameInstant(zone))
        val cov = coverage()
        return generateSequence(from) { it.plusMonths(1) }.takeWhile { it <= to }.map { point(cov, it, TransferMode.WITH) }
            .filter { it.coverage == PeriodCoverage.PARTIAL }
            .map { IncompleteMonth(it.month, it.range, it.dataFrom!!, it.dataTo!!, it.gaps, it.isCurrent) }.toList()
    }

    /** The periods of [period] type that hold data, oldest first. */
    fun periods(period: PeriodTypeCode): AnalyticsPeriodsList {
        val cov = coverage()
        if (cov.days.isEmpty()) return AnalyticsPeriodsList(emptyList())
        val calendar = when (period) {
            PeriodTypeCode.MONTH -> PeriodType.MONTH
            PeriodTypeCode.QUARTER -> PeriodType.QUARTER
            PeriodTypeCode.YEAR -> PeriodType.YEAR
            else -> null
        }
        // Non-calendar types have a single key. Calendar types list each period from the one
        // holding the first covered day, as long as it starts before coverage ends.
        val keys = if (calendar == null) listOf(bounds(period, null, cov).first) else
            generateSequence(PeriodKey.of(calendar, cov.firstDay!!)) { it.next() }.takeWhile { it.start() < cov.end() }.toList()
        return AnalyticsPeriodsList(keys.map { key ->
            val (_, from, to) = bounds(period, key.takeIf { it.isCalendar() }, cov)
            val info = periodInfo(cov, from, to)
            AnalyticsPeriodItem(key, info.range, info.coverage)
        })
    }

    private companion object {
        /**
         * PAGE is the number of months per history page. STALE_DAYS is counted from the end of
         * coverage. NOTABLE_MIN and SMALL_MAX are in minor units of the currency.
         */
        const val PAGE = 12
        const val STALE_DAYS = 45L
        const val FORECAST_MONTHS = 3
        const val NOTABLE_MIN = 100_000L
        const val SMALL_MAX = 50_000L
        const val SMALL_COUNT = 4
    }
}
