/*
 * Data types that hold one period's analytics aggregates. `AnalyticsSnapshot` collects them with
 * every part nullable, so a snapshot with `hasData` false can be built from that flag alone.
 * `Metric` nests further `Metric`s as its `comparison` and `typical`, so one tile can carry the
 * numbers it is set against. Each card type overrides `status`, `basis` and `lock` from
 * `MetricLike`, and its other fields default to null.
 */
package ru.fenvalin.pf.mock.domain

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import ru.fenvalin.pf.core.api.model.AnalyticsNavigation
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.AnalyticsState
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.DateRange

/** The aggregates of one period that [AnalyticsComposer] turns into blocks. */
data class AnalyticsSnapshot(
    val hasData: Boolean,
    val params: AnalyticsParams? = null,
    val period: AnalyticsPeriodInfo? = null,
    val navigation: AnalyticsNavigation? = null,
    val state: AnalyticsState? = null,
    val timeZone: String = "",
    val tiles: AnalyticsTiles? = null,
    val monthlyChart: MonthlyChart? = null,
    val historyChart: HistoryChartPage? = null,
    val expenseCategories: CategoryBreakdown? = null,
    val incomeCategories: CategoryBreakdown? = null,
    val insights: Insights? = null,
    val forecastHistory: List<MonthlyPoint>? = null,
)

/**
 * The four main tiles are required and only `forecast` may be null, so a tile set can lack a
 * forecast but never a balance, expense, daily expense or income metric.
 */
data class AnalyticsTiles(
    val balance: Metric,
    val expense: Metric,
    val dailyExpense: Metric,
    val income: Metric,
    val forecast: Metric?,
)

/** One number with its readiness; [comparison] and [typical] are what it is set against. */
data class Metric(
    override val status: MetricStatus,
    val value: Money? = null,
    val range: DateRange? = null,
    override val basis: MetricBasis? = null,
    override val lock: MetricLock? = null,
    val shareOfIncome: Double? = null,
    val comparison: Metric? = null,
    val typical: Metric? = null,
    val filters: OperationsFilter? = null,
) : MetricLike

/** One calendar month of the history chart. */
data class MonthlyPoint(
    val month: String,
    val range: DateRange,
    val coverage: ru.fenvalin.pf.core.api.model.Coverage,
    val dataFrom: OffsetDateTime?,
    val dataTo: OffsetDateTime?,
    val gaps: List<DateRange>,
    val expense: Money?,
    val income: Money?,
    val isCurrent: Boolean,
)

/** The days the statements cover: [firstDay] bounds how far back periods go. */
data class Coverage(val firstDay: LocalDate?, val days: List<Ledger.DayRange> = emptyList())

/**
 * The only two states a breakdown can report.
 */
enum class BreakdownStatus { READY, NONE }

/**
 * `items` is a non-null list, so even a breakdown with status `NONE` still carries a list.
 */
data class CategoryBreakdown(val status: BreakdownStatus, val items: List<CategoryShare>)

/**
 * One category's slice of a breakdown: the absolute `amount` beside its `share` as a `Double`,
 * with optional `filters` for the operations behind it.
 */
data class CategoryShare(
    val categoryId: String,
    val categoryIcon: String,
    val categoryName: String,
    val note: String?,
    val amount: Money,
    val share: Double,
    val filters: OperationsFilter?,
)

/**
 * Carries two sums, `amount` and `monthlyAmount`, both required, beside the `title`,
 * `scheduleName` and optional `filters`.
 */
data class RegularPayment(
    val id: String,
    val title: String,
    val scheduleName: String,
    val amount: Money,
    val monthlyAmount: Money,
    val filters: OperationsFilter?,
)

/**
 * Every field past the `MetricLike` trio defaults to null, so a card can be built from its
 * `status` alone; `items`, `value` and `count` are filled independently.
 */
data class RegularPaymentsCard(
    override val status: MetricStatus,
    override val basis: MetricBasis? = null,
    override val lock: MetricLock? = null,
    val items: List<RegularPayment>? = null,
    val value: Money? = null,
    val count: Int? = null,
    val filters: OperationsFilter? = null,
) : MetricLike

/**
 * Sets `amount` against `typicalAmount`, and both are required, so an item can only exist once a
 * typical value is known.
 */
data class NotableSpendingItem(
    val categoryId: String,
    val categoryName: String,
    val categoryIcon: String,
    val amount: Money,
    val typicalAmount: Money,
    val filters: OperationsFilter?,
)

/**
 * Only `items` is added to the `MetricLike` fields; it stays null until a list is given.
 */
data class NotableSpendingCard(
    override val status: MetricStatus,
    override val basis: MetricBasis? = null,
    override val lock: MetricLock? = null,
    val items: List<NotableSpendingItem>? = null,
) : MetricLike

/**
 * A single sum with an optional `kindsName` text and `filters`, all null by default.
 */
data class BankFeesCard(
    override val status: MetricStatus,
    override val basis: MetricBasis? = null,
    override val lock: MetricLock? = null,
    val value: Money? = null,
    val kindsName: String? = null,
    val filters: OperationsFilter? = null,
) : MetricLike

/**
 * Its `items` use `AnalyticsEngine.SmallGroup`, and `month` is a `YearMonth` rather than a
 * `DateRange`.
 */
data class SmallFrequentCard(
    override val status: MetricStatus,
    override val basis: MetricBasis? = null,
    override val lock: MetricLock? = null,
    val items: List<AnalyticsEngine.SmallGroup>? = null,
    val value: Money? = null,
    val month: YearMonth? = null,
) : MetricLike
