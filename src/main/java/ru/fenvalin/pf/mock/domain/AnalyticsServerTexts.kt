/*
 * Turns core analytics data (period keys, coverage info, metric locks, comparison metrics and
 * monthly points) into ready Russian captions, plus two numeric values for charts. Every function
 * is a stateless mapping: it picks a case by period type, coverage or lock reason, then formats
 * dates and amounts through RussianDates, countWithNoun and Money.format. Several functions build
 * on others. forecastLock wraps lock, periodLabel falls back to periodTitle, partialPeriod
 * delegates to allTimeRange, and yearChartNote reuses barNote for each month. Some range ends are
 * moved back by a day, second or nanosecond before a month or date is taken from them.
 */
package ru.fenvalin.pf.mock.domain

import java.time.YearMonth
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.AnalyticsState
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.LockReason
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun

/**
 * Тексты аналитики: подписи периодов, покрытия, блокировок метрик, сравнений и графиков.
 */
object AnalyticsServerTexts {

    /**
     * Roman numerals indexed by quarter number minus one. The quarter patterns below only admit
     * Q1–Q4, so the index stays within 0..3.
     */
    private val QUARTERS = listOf("I", "II", "III", "IV")

    // ---- периоды ----

    /** Название периода по ключу: «II квартал 2026», «За всё время». */
    fun periodTitle(key: PeriodKey): String = when {
        // Cases are tried in order: the all-time key, then a quarter key, then a month key parsed
        // as YearMonth. For example, 2026-Q2 has last char 2, which gives QUARTERS[1] and "II
        // квартал 2026". Any other value is shown as it stands.
        key == PeriodKey.ALL_TIME -> "За всё время"
        key.value.matches(Regex("^\\d{4}-Q[1-4]$")) -> "${QUARTERS[key.value.last().digitToInt() - 1]} квартал ${key.value.take(4)}"
        key.value.matches(Regex("^\\d{4}-\\d{2}$")) -> RussianDates.monthTitle(YearMonth.parse(key.value))
        else -> key.value
    }

    /** Название единицы периода: «месяц», «квартал», «год», «период». */
    fun unitName(period: PeriodTypeCode): String = when (period) {
        // QUARTER, YEAR and ALL_TIME get their own word. MONTH, UNKNOWN and any other code fall
        // through to the month word.
        PeriodTypeCode.QUARTER -> "квартал"
        PeriodTypeCode.YEAR -> "год"
        PeriodTypeCode.ALL_TIME -> "период"
        else -> "месяц"
    }

    /** Подпись покрытия периода; null — если период покрыт полностью. */
    fun coverage(p: AnalyticsPeriodInfo): String? {
        // COMPLETE and NO_DATA return from inside the when, so gap and period notes are only
        // appended for other coverage values.
        val base = when (p.coverage.effective) {
            Coverage.COMPLETE -> return null
            Coverage.NO_DATA -> return "За этот период данных нет"
            else -> {
                val from = p.dataFrom?.toLocalDate()
                val to = p.dataTo?.toLocalDate()
                // A day range needs both data bounds. If either is missing, the generic
                // part-of-period text is used.
                if (from != null && to != null) {
                    "Данные за ${RussianDates.dayRange(from, to)}"
                } else {
                    "Данные за часть периода"
                }
            }
        }
        // первый пропуск в данных — за какие числа данных нет
        val gap = p.gaps.firstOrNull()
        // Only the first gap is named, and any further gaps are left out of this caption.
        val gapNote = if (gap != null) ", без ${RussianDates.dayRange(gap.from.toLocalDate(), RussianDates.lastDayOf(gap))}" else ""
        val open = if (!p.isCurrent) " · период неполный" else ""
        // Parts are joined in a fixed order: base, gap note, then the incomplete mark, which is
        // added when isCurrent is false.
        return "$base$gapNote$open"
    }

    // ---- блокировки метрик ----

    /** Почему метрика пока недоступна — с числами из блокировки. */
    fun lock(lock: MetricLock?, state: AnalyticsState?): String {
        // A null lock gives the same text as LockReason.UNKNOWN.
        if (lock == null) return "Пока недоступно"
        return when (lock.reason) {
            LockReason.NEED_FULL_MONTHS -> {
                // Without a required count the text carries no numbers. A missing available count
                // is read as zero.
                val need = lock.required ?: return "Нужно больше полных месяцев"
                val ready = lock.available ?: 0
                // With zero ready months and a known state, the loaded day range is shown instead
                // of "есть 0". dataTo is moved back one nanosecond first, so an end exactly at
                // midnight shows the previous day.
                if (ready == 0 && state != null) {
                    "Нужно ${countWithNoun(need, "полный месяц", "полных месяца", "полных месяцев")} — " +
                        "пока есть только ${RussianDates.dayRange(state.dataFrom.toLocalDate(), state.dataTo.minusNanos(1).toLocalDate())}"
                } else {
                    "Нужно ${countWithNoun(need, "полный месяц", "полных месяца", "полных месяцев")}, есть $ready"
                }
            }
            LockReason.NEED_MONTHS_WITH_DATA -> {
                val need = lock.required ?: return "Нужно больше месяцев с данными"
                "Нужно ${countWithNoun(need, "месяц", "месяца", "месяцев")} с данными, есть ${lock.available ?: 0}"
            }
            // Uses the availableFrom date when present; otherwise a dateless too-early text is
            // returned.
            LockReason.TOO_EARLY_IN_MONTH -> lock.availableFrom?.let {
                "Посчитаем с ${RussianDates.day(it.toLocalDate())}"
            } ?: "Рано считать — мало дней"
            LockReason.STALE_DATA -> "Выписка устарела — загрузите новую"
            LockReason.UNKNOWN -> "Пока недоступно"
        }
    }

    /** Пояснение к блокировке прогноза: на чём он строится и какие месяцы учтены. */
    fun forecastLock(lock: MetricLock?, state: AnalyticsState?, history: List<MonthlyPoint>?): String {
        // Every return starts with the lock text plus the definition. The month breakdown is only
        // appended when the history agrees with the lock.
        val base = lock(lock, state)
        val model = ". База прогноза — вся загруженная история, независимо от выбранного года."
        val definition = "$model Полный месяц — завершённый календарный месяц с данными за каждый день."
        // The breakdown is skipped when any input is null, or when the count of COMPLETE points
        // differs from lock.available. This keeps the listed full months from contradicting the
        // number in the lock text.
        if (state == null || history == null || lock == null || history.count { it.coverage == Coverage.COMPLETE } != lock.available) {
            return base + definition
        }
        // This check must come before the breakdown. It guarantees that every PARTIAL point has
        // both dataFrom and dataTo, which the non-null assertions below rely on.
        val problem = history.any { it.coverage == Coverage.PARTIAL && (it.dataFrom == null || it.dataTo == null) }
        if (problem) return base + definition

        // The lists keep history order. monthRanges only merges neighbouring months, so history is
        // expected in ascending month order.
        val complete = history.filter { it.coverage == Coverage.COMPLETE }.map { YearMonth.parse(it.month) }
        val missing = history.filter { it.coverage == Coverage.NO_DATA }.map { YearMonth.parse(it.month) }
        val incomplete = history.filter { it.coverage == Coverage.PARTIAL }.map { point ->
            val reasons = buildList {
                add("данные за ${RussianDates.dayRange(point.dataFrom!!.toLocalDate(), point.dataTo!!.toLocalDate())}")
                // A month whose range ends after calculatedAt is marked as not finished. Every gap
                // of the month is listed, not just the first.
                if (point.range.to.isAfter(state.calculatedAt)) add("месяц ещё не закончился")
                addAll(point.gaps.map { gap ->
                    "нет данных за ${RussianDates.dayRange(gap.from.toLocalDate(), RussianDates.lastDayOf(gap))}"
                })
            }
            "${point.forecastLockName()} (${reasons.joinToString("; ")})"
        }
        // With no full months the text says "нет" instead of an empty list. The other two
        // sentences are omitted entirely when they would be empty.
        val fullText = if (complete.isEmpty()) "нет" else complete.monthRanges()
        val incompleteText = if (incomplete.isEmpty()) "" else " Неполные месяцы: ${incomplete.joinToString(", ")}."
        val emptyText = if (missing.isEmpty()) "" else " Месяцы без данных: ${missing.monthRanges()}."
        return base + definition +
            " Учтены полные месяцы: $fullText.$incompleteText$emptyText"
    }

    private fun MonthlyPoint.forecastLockName(): String = with(YearMonth.parse(month)) {
        "${RussianDates.monthNominative(month)} ${year}"
    }

    private fun YearMonth.monthRangesTitle(): String = "${RussianDates.monthNominative(month)} ${year}"

    /**
     * Collapses months into runs of consecutive months. Each run is written as "first — last", or
     * as a single title for a one-month run. Example: Jan, Feb, Mar and May 2026 give two parts, a
     * Jan–Mar range and May alone. Unsorted or duplicate months break a run, and an empty list
     * gives an empty string.
     */
    private fun List<YearMonth>.monthRanges(): String {
        val parts = mutableListOf<String>()
        var index = 0
        while (index < size) {
            val from = index
            // The inner loop advances while the next element is exactly one month later.
            while (index + 1 < size && this[index].plusMonths(1) == this[index + 1]) index++
            val title = this[from].monthRangesTitle()
            parts.add(if (index > from) "$title — ${this[index].monthRangesTitle()}" else title)
            // Steps past the run's last month, so each element is visited once.
            index++
        }
        return parts.joinToString(", ")
    }

    // ---- сравнения и типичное ----

    /**
     * Сравнение с прошлым периодом к тому же дню, в процентах. null — если сравнивать не с чем.
     */
    fun comparison(current: Money, cmp: Metric?, periodType: PeriodTypeCode, key: PeriodKey? = null): String? {
        // Returns null when the metric is absent, not ready or has no value. A missing range only
        // swaps the month name for "прошлый период".
        val ready = cmp?.takeIf { it.isReady } ?: return null
        val prev = ready.value ?: return null
        val name = ready.range?.let { prevName(YearMonth.from(it.from), periodType) } ?: "прошлый период"
        // В прошлом периоде расходов не было — процент не считается.
        if (prev.minor == 0L) return "В прошлом периоде к этому дню расходов не было"
        // The change is taken relative to the absolute previous amount and rounded. Example:
        // current 12 000 and previous 10 000 minor units give 2 000 × 100 / 10 000 = 20, so the
        // text reads "на 20% больше". abs keeps the sign of the difference meaningful when the
        // previous value is negative.
        val pct = ((current.minor - prev.minor) * 100.0 / abs(prev.minor)).roundToInt()
        val diff = when {
            pct == 0 -> "столько же, сколько $name к этому дню"
            pct > 0 -> "на $pct% больше, чем $name к этому дню"
            else -> "на ${-pct}% меньше, чем $name к этому дню"
        }
        // Only a key like 2026-04 yields a YearMonth. A quarter, year or null key leaves monthKey
        // null.
        val monthKey = key?.value?.takeIf { it.matches(Regex("^\\d{4}-\\d{2}$")) }?.let(YearMonth::parse)
        val day = ready.range?.let { RussianDates.lastDayOf(it).dayOfMonth }
        // The long form, with month, day and current amount, needs a MONTH period, a month key and
        // a comparison range. Otherwise only the capitalised difference is returned.
        return if (periodType == PeriodTypeCode.MONTH && monthKey != null && day != null) {
            val month = RussianDates.monthNominative(monthKey.month).replaceFirstChar { it.uppercase() }
            "$month к $day-му — ${current.format()}, $diff"
        } else {
            diff.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * MONTH and UNKNOWN name the previous period by its month. QUARTER and YEAR use fixed words,
     * and everything else gets the generic phrase.
     */
    private fun prevName(month: YearMonth, periodType: PeriodTypeCode): String = when (periodType) {
        PeriodTypeCode.MONTH, PeriodTypeCode.UNKNOWN -> RussianDates.monthNominative(month.month)
        PeriodTypeCode.QUARTER -> "прошлый квартал"
        PeriodTypeCode.YEAR -> "прошлый год"
        else -> "прошлый период"
    }

    /** «Обычно X» или «Среднее за … — X» — типичное значение метрики. */
    fun typical(t: Metric?): String? {
        // Null unless the metric is ready and has a value. A basis range, when present, turns
        // "Обычно" into an average over the named months.
        val metric = t?.takeIf { it.isReady }?.value ?: return null
        val range = t.basis?.range
        return if (range != null) {
            // The end is moved back one day before its month is taken. So a range ending on 1 May
            // covers months through April only.
            val months = RussianDates.monthRange(YearMonth.from(range.from), YearMonth.from(range.to.minusDays(1)))
            "Среднее за $months — ${metric.format()}"
        } else {
            "Обычно ${metric.format()}"
        }
    }

    /** «в декабре — …» — значение для сравнения среднего дня. */
    fun dailyComparison(cmp: Metric?): String? {
        val metric = cmp?.takeIf { it.isReady }?.value ?: return null
        // A comparison without a range still gets a caption, just without a month.
        val month = cmp.range?.let { YearMonth.from(it.from) } ?: return "раньше — ${metric.format()}"
        return "в ${RussianDates.monthPrepositional(month.month)} — ${metric.format()}"
    }

    /** «в среднем за …» — месяцы, по которым считалось среднее. */
    fun dailyAverageOver(p: AnalyticsPeriodInfo): String? {
        val from = p.dataFrom ?: return null
        val to = p.dataTo ?: return null
        // The one-second shift keeps a dataTo at the very start of a month from adding that month
        // to the list.
        val months = RussianDates.monthRange(YearMonth.from(from), YearMonth.from(to.minusSeconds(1)))
        return "в среднем за $months"
    }

    /** Как считается средний день; сравнение, если есть, — второй строкой. */
    fun dailyBasis(comparison: String?): String {
        val base = "По дням с данными не позже сегодня; пропуски не учитываются"
        // A null or blank comparison gives the base sentence alone; otherwise the comparison goes
        // on a second line.
        return if (comparison.isNullOrBlank()) base else "$base\n$comparison"
    }

    // ---- разборы ----

    /** На какой период прогноз: «на апрель», «на II квартал», «на 2026 год». */
    fun forecastNote(key: PeriodKey): String = when {
        // Uses the same key checks as periodTitle. A key that is none of all-time, quarter or
        // month is read as a year: "на <value> год".
        key == PeriodKey.ALL_TIME -> "За всё время"
        key.value.matches(Regex("^\\d{4}-Q[1-4]$")) -> "на ${QUARTERS[key.value.last().digitToInt() - 1]} квартал"
        key.value.matches(Regex("^\\d{4}-\\d{2}$")) -> "на ${RussianDates.monthNominative(YearMonth.parse(key.value).month)}"
        else -> "на ${key.value} год"
    }

    /** Диапазон дат за всё время, с пометкой о пропусках в данных. */
    fun allTimeRange(p: AnalyticsPeriodInfo): String {
        val from = p.range.from.toLocalDate()
        val to = RussianDates.lastDayOf(p.range)
        // Only the presence of gaps is noted, not their dates.
        val gaps = if (p.gaps.isEmpty()) "" else " · есть пропуски в данных"
        return "${RussianDates.dayRange(from, to, yearTail = true)}$gaps"
    }

    /**
     * Подпись неполного периода: для «всего времени» — диапазон дат, для неполных квартала и
     * года — месяцы с данными. Для месяца и полных периодов — null.
     */
    fun partialPeriod(p: AnalyticsPeriodInfo, period: PeriodTypeCode): String? = when {
        // Case order matters. ALL_TIME is answered first even when it is complete. MONTH returns
        // null before the NO_DATA check, so a month with no data gets no caption here.
        period == PeriodTypeCode.ALL_TIME -> allTimeRange(p)
        period == PeriodTypeCode.MONTH || p.coverage.effective == Coverage.COMPLETE -> null
        p.coverage.effective == Coverage.NO_DATA -> "За этот период данных нет"
        else -> {
            val from = p.dataFrom?.let { YearMonth.from(it) }
            val to = p.dataTo?.let { YearMonth.from(it.minusSeconds(1)) }
            // Without both data bounds no month range can be built, so the caption is null.
            if (from == null || to == null) {
                null
            } else {
                val months = RussianDates.monthRange(from, to).replaceFirstChar { it.uppercase() }
                // The year is added once when both ends share it; across two years it is left out.
                val year = if (from.year == to.year) " ${to.year}" else ""
                val suffix = if (period == PeriodTypeCode.QUARTER) "квартал неполный" else "год неполный"
                "$months$year · $suffix"
            }
        }
    }

    /** Пояснение доли баланса от дохода, с подписью к графику. */
    fun balanceExplained(balance: Metric, withChart: Boolean): String {
        // A null shareOfIncome is treated as having no income. The sign of the rounded percent
        // then picks which side is larger. Example: a share of −0.123 gives −12, and the text says
        // expenses exceed income by 12% of income.
        val share = balance.shareOfIncome ?: return "Доходов за период нет"
        val pct = (100 * share).roundToInt()
        val lead = if (pct < 0) {
            "${-pct}% дохода: на столько расходы по выписке больше доходов"
        } else {
            "$pct% дохода: на столько доходы по выписке больше расходов"
        }
        val tail = if (withChart) "На графике — та же доля по месяцам" else
            "График по месяцам появится, когда в выписке будет хотя бы один полный месяц"
        return "$lead. $tail"
    }

    /** «В 3,5 раза больше обычного — обычно около … (месяцы)». */
    fun notable(amount: Money, typical: Money, basis: DateRange?): String {
        val text = basis?.let {
            val months = RussianDates.monthRange(YearMonth.from(it.from), YearMonth.from(it.to.minusDays(1)))
            " ($months)"
        } ?: ""
        // A zero or negative typical amount cannot serve as a divisor, so only the typical value
        // is shown, capitalised.
        if (typical.minor <= 0) return "обычно около ${typical.format()}$text".replaceFirstChar { it.uppercase() }
        // The ratio keeps one decimal, and any dot becomes a comma. Example: 35 000 over 10 000
        // gives 3.5, written "3,5".
        val times = String.format("%.1f", amount.minor.toDouble() / typical.minor).replace('.', ',')
        return "В $times раза больше обычного — обычно около ${typical.format()}$text"
    }

    /** Частые мелкие траты: «в месяц · …: N раз по … — около … в год». */
    fun smallFrequent(title: String, count: Int, average: Money, yearly: Money, month: YearMonth?, selected: YearMonth): String {
        // название стоит в середине фразы — со строчной буквы
        val name = title.replaceFirstChar { it.lowercase() }
        val text = "в месяц · $name: ${countWithNoun(count, "раз", "раза", "раз")} по " +
            "${average.format()} — около ${yearly.format()} в год"
        // The month prefix appears only when a month is given and differs from the selected one.
        // Its year is added only when it differs from the selected year.
        return if (month == null || month == selected) text else
            "по ${RussianDates.monthDative(month.month)}${if (month.year != selected.year) " ${month.year}" else ""} · $text"
    }

    /** «Больше всего — в …: …» — месяц с наибольшими расходами. */
    fun peakMonth(points: List<MonthlyPoint>): String? {
        // Points without an expense are ignored, and on a tie the first point wins. An empty list,
        // or one with no expenses, returns null.
        val top = points.filter { it.expense != null }.maxByOrNull { it.expense!!.minor } ?: return null
        val name = RussianDates.monthPrepositional(YearMonth.parse(top.month).month)
        return "Больше всего — в $name: ${top.expense!!.format()}"
    }

    /** Доля баланса от дохода: «12% дохода» или «−5% · потратили больше, чем получили». */
    fun share(balance: Metric): String {
        val share = balance.shareOfIncome ?: return "Доходов за период нет"
        val pct = (100 * share).roundToInt()
        // Example: a share of −0.054 rounds to −5, giving "−5% · …". A share of −0.004 rounds to 0
        // and takes the "0% дохода" wording.
        return if (pct < 0) "−${-pct}% · потратили больше, чем получили" else "$pct% дохода"
    }

    /** Сноска к столбцу месяца: пропуск посреди месяца или граница данных; иначе null. */
    fun barNote(p: MonthlyPoint): String? {
        // Fully covered months and months without an expense get no note.
        if (p.coverage.effective == Coverage.COMPLETE || p.expense == null) return null
        val start = p.range.from.toLocalDate()
        val end = RussianDates.lastDayOf(p.range)
        val dataFrom = p.dataFrom?.toLocalDate()
        val dataTo = p.dataTo?.toLocalDate()
        // The first gap takes priority over the data bounds. Without gaps, an early data end is
        // checked before a late data start, so a month trimmed at both ends only shows its end.
        return when (val gap = p.gaps.firstOrNull()) {
            null -> when {
                dataTo != null && dataTo.isBefore(end) -> "по ${dataTo.dayOfMonth}-е"
                dataFrom != null && dataFrom.isAfter(start) -> "с ${dataFrom.dayOfMonth}-го"
                else -> null
            }
            else -> "без ${gap.from.dayOfMonth}–${RussianDates.lastDayOf(gap).dayOfMonth}-го"
        }
    }

    /** Доля баланса без фоллбэка: нет дохода — нет процента, а не 0%. */
    fun balanceShare(p: MonthlyPoint): Double? {
        // Missing amounts or non-positive income give null rather than a fallback. Example: income
        // 100 000 and expense 80 000 give 20 000 / 100 000 = 0.2.
        val income = p.income ?: return null
        val expense = p.expense ?: return null
        if (income.minor <= 0) return null
        return (income.minor - expense.minor).toDouble() / income.minor
    }

    /**
     * Доля дней месяца с данными для частично покрытого месяца; для остальных — null.
     */
    fun partialFill(p: MonthlyPoint): Float? {
        if (p.coverage.effective != Coverage.PARTIAL) return null
        val start = p.range.from.toLocalDate()
        val end = RussianDates.lastDayOf(p.range)
        // Data bounds are clamped into the month's days. A missing bound is taken as the month's
        // own edge.
        val from = p.dataFrom?.toLocalDate()?.coerceAtLeast(start) ?: start
        val to = p.dataTo?.toLocalDate()?.coerceAtMost(end) ?: end
        // The denominator is the length of the month in which the range starts.
        val days = start.lengthOfMonth().toLong()
        // Each gap is clipped to the data span and counted in inclusive days. A gap lying outside
        // the span adds zero.
        val gapDays = p.gaps.sumOf { gap ->
            val gapFrom = gap.from.toLocalDate().coerceAtLeast(from)
            val gapTo = RussianDates.lastDayOf(gap).coerceAtMost(to)
            (gapTo.toEpochDay() - gapFrom.toEpochDay() + 1).coerceAtLeast(0)
        }
        // Example: a 30-day month with data on days 1–20 and one gap on days 5–7 gives 20 − 3 = 17
        // covered days, so 17/30 ≈ 0.57. The count is kept between zero and the month length.
        val covered = (to.toEpochDay() - from.toEpochDay() + 1 - gapDays).coerceIn(0, days)
        return covered.toFloat() / days
    }

    /**
     * Сноска к графику года: месяцы без операций и неполные месяцы. Для текущего года месяцы
     * после последнего месяца с данными не учитываются.
     */
    fun yearChartNote(points: List<MonthlyPoint>, current: Boolean): String? {
        // For the current year, months after the last point with an expense are cut off. If no
        // point has an expense, all points are kept.
        val lastKnown = points.indexOfLast { it.expense != null }
        val considered = if (current && lastKnown >= 0) points.take(lastKnown + 1) else points
        val parts = mutableListOf<String>()
        var runStart = -1
        // Closes the open run of empty months at index until and writes it as one month or a
        // range. It does nothing when no run is open, so it can be called for every month that has
        // an expense.
        fun flush(until: Int) {
            if (runStart < 0) return
            val from = YearMonth.parse(considered[runStart].month)
            val to = YearMonth.parse(considered[until].month)
            val label = if (from == to) {
                RussianDates.monthNominative(from.month)
            } else {
                RussianDates.monthRange(from, to)
            }
            parts.add("${label.replaceFirstChar { it.uppercase() }}: в выписке нет операций")
            runStart = -1
        }
        // An empty month opens a run if none is open, and a month with an expense closes the run
        // at the previous index.
        considered.forEachIndexed { index, item ->
            if (item.expense == null) { if (runStart < 0) runStart = index } else flush(index - 1)
        }
        // Closes any run still open at the end of the list.
        flush(considered.lastIndex)

        // After the empty-month runs, each month with an expense adds its barNote, if it has one.
        parts += considered.filter { it.expense != null }.mapNotNull { point ->
            barNote(point)?.let { note ->
                "${RussianDates.monthNominative(YearMonth.parse(point.month).month).replaceFirstChar { it.uppercase() }} — $note"
            }
        }
        // Parts are joined with ". ", and null is returned when there are no parts.
        return parts.takeIf { it.isNotEmpty() }?.joinToString(". ")
    }

    /**
     * Подпись периода: для раннего месяца — реальные даты данных, иначе название периода.
     */
    fun periodLabel(key: PeriodKey, period: AnalyticsPeriodInfo, type: PeriodTypeCode, early: Boolean): String {
        val from = period.dataFrom?.toLocalDate()
        val to = period.dataTo?.toLocalDate()
        // Real dates replace the title only for an early MONTH that has both data bounds. The
        // dates are taken without any shift.
        return if (early && type == PeriodTypeCode.MONTH && from != null && to != null) {
            RussianDates.dayRange(from, to, yearTail = true)
        } else {
            periodTitle(key)
        }
    }

    /**
     * Ранний месяц: частично покрытый месяц без предыдущего периода.
     */
    fun isEarly(type: PeriodTypeCode, period: AnalyticsPeriodInfo, hasPrevious: Boolean): Boolean {
        // A month counts as early only when it is a MONTH period, has no previous period and has
        // PARTIAL coverage.
        return type == PeriodTypeCode.MONTH && !hasPrevious &&
            period.coverage.effective == Coverage.PARTIAL
    }

    /** Предупреждение о непрочитанных строках выписки. */
    fun unreadLines(count: Int, type: PeriodTypeCode, period: AnalyticsPeriodInfo): String {
        // For a month, the scope names the month in which the range starts.
        val scope = if (type == PeriodTypeCode.MONTH) {
            "за ${RussianDates.monthNominative(period.range.from.month)}"
        } else {
            "за период"
        }
        return "${countWithNoun(count, "строку", "строки", "строк")} $scope не прочитали — " +
            "суммы могут быть неполными"
    }

    /** Заголовок прогноза расходов: для года — с уточнением «на год». */
    fun forecastLabel(type: PeriodTypeCode): String =
        if (type == PeriodTypeCode.YEAR) "Прогноз расходов на год" else "Прогноз расходов"

    /**
     * Подпись итога: для квартала, года и других немесячных периодов — месяцы с данными,
     * иначе — даты.
     */
    fun totalCaption(type: PeriodTypeCode, period: AnalyticsPeriodInfo): String {
        // Non-month periods show months when both data dates exist. Otherwise they fall through to
        // the day range. The end is shifted by one second, so an end exactly at the start of a
        // month does not add that month.
        if (type != PeriodTypeCode.MONTH) {
            val from = period.dataFrom?.let { YearMonth.from(it) }
            val to = period.dataTo?.let { YearMonth.from(it.minusSeconds(1)) }
            if (from != null && to != null) {
                return RussianDates.monthRange(from, to)
            }
        }
        // Reached for MONTH, or for any other type missing a data bound. A missing bound falls
        // back to the range's start or its last day.
        val from = period.dataFrom?.toLocalDate() ?: period.range.from.toLocalDate()
        val to = period.dataTo?.toLocalDate() ?: RussianDates.lastDayOf(period.range)
        return RussianDates.dayRange(from, to)
    }

}
