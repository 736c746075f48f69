package ru.fenvalin.pf.mock.domain

import java.time.YearMonth
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsCalculation
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.AnalyticsState
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.BlockLock
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.BlockValue
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.ChartKind
import ru.fenvalin.pf.core.api.model.ChartNote
import ru.fenvalin.pf.core.api.model.ChartPageInfo
import ru.fenvalin.pf.core.api.model.ChartPoint
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.HeadingData
import ru.fenvalin.pf.core.api.model.InsightCardData
import ru.fenvalin.pf.core.api.model.InsightItem
import ru.fenvalin.pf.core.api.model.ListStyle
import ru.fenvalin.pf.core.api.model.LockReason
import ru.fenvalin.pf.core.api.model.NoteTone
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.RankedItem
import ru.fenvalin.pf.core.api.model.RankedListData
import ru.fenvalin.pf.core.api.model.Tile
import ru.fenvalin.pf.core.api.model.TileGroupData
import ru.fenvalin.pf.core.api.model.TileGroupDataV2
import ru.fenvalin.pf.core.api.model.TileGroupSection
import ru.fenvalin.pf.core.api.model.ValueKind
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun
import kotlin.math.roundToInt

/**
 * Собирает из снимка агрегатов список блоков аналитики.
 * Сбой при сборке одного блока заменяет его блоком «недоступно», остальные собираются как обычно.
 */
object AnalyticsComposer {

    private const val TOP_CATEGORIES = 4
    const val ORDER_EXPERIMENT = "analytics_order"
    const val UNAVAILABLE_TEXT =
        "Не получилось посчитать — обновите экран позже"

    /**
     * Разбирает список поддерживаемых клиентом версий блоков. Пустая строка или `null` — `null`.
     * Код непуст, версия — непустые десятичные цифры (допускается ведущий `+`), число > 0;
     * для повторяющегося кода берётся наибольшая версия.
     */
    fun parseSupports(raw: String?): Map<String, Int>? {
        if (raw.isNullOrEmpty()) return null
        val out = mutableMapOf<String, Int>()
        raw.split(',').forEach { part ->
            val kv = part.split(*charArrayOf())
            require(kv.size == 2 && kv[0].isNotEmpty())
            val verText = kv[1].removePrefix("+")
            require(verText.isNotEmpty() && verText.all { it in '0'..'9' })
            val version = requireNotNull(verText.toIntOrNull())
            require(version > 0)
            val code = kv[0]
            out[code] = maxOf(out[code] ?: 0, version)
        }
        return out
    }

    fun parseExperiments(raw: String?): Map<String, String> =
        raw?.split(',')
            ?.mapNotNull { it.trim().split(*charArrayOf()).takeIf { kv -> kv.size == 2 }?.let { kv -> kv[0] to kv[1] } }
            ?.toMap() ?: emptyMap()

    fun compose(
        s: AnalyticsSnapshot,
        supports: Map<String, Int>? = null,
        experiments: Map<String, String> = emptyMap(),
        failing: Set<String> = emptySet(),
        currency: String = "",
        /** Страница истории помесячного графика. */
        chartPage: ChartPageInfo = ChartPageInfo("fixture"),
    ): Analytics {
        if (!s.hasData) return Analytics(
            hasData = false,
            calculation = AnalyticsCalculation(calcVersion = 0, recalculating = false),
        )

        val params = s.params!!
        val period = s.period!!
        val type = params.period
        val tileVersion = if ((supports?.get(BlockType.TILE_GROUP.code) ?: 1) < 2) 1 else 2

        fun guarded(id: String, build: () -> List<Block>): List<Block> =
            if (id in failing) {
                listOf(unavailable(id, tileVersion))
            } else {
                try {
                    build()
                } catch (e: RuntimeException) {
                    listOf(unavailable(id, tileVersion))
                }
            }

        val tiles = guarded("tiles") { listOfNotNull(s.tiles?.let { tileGroup(it, s, period, tileVersion) }) }
        val chart = guarded("monthly_chart") {
            listOfNotNull(s.monthlyChart?.let { monthlyChart(it, s, chartPage) })
        }
        val expense = guarded("expense_categories") { listOfNotNull(s.expenseCategories?.let { expenseCategories(it, s, period) }) }
        val income = guarded("income_categories") { listOfNotNull(s.incomeCategories?.let { incomeCategories(it, type, period) }) }
        val insightItems = s.insights
        val insights: List<Block> = if (insightItems != null) buildList {
            add(Block.of(BlockType.HEADING, HeadingData.serializer(), HeadingData("Регулярные платежи и заметные траты")))
            addAll(guarded("regular_payments") { listOf(regularPayments(insightItems.regularPayments, s)) })
            addAll(guarded("notable_spending") { notableSpending(insightItems.notableSpending, s) })
            addAll(guarded("bank_fees") { listOf(bankFees(insightItems.bankFees, period, s)) })
            addAll(guarded("small_frequent") { listOf(smallFrequent(insightItems.smallFrequent, s)) })
        } else emptyList()
        val balanceBlocks = guarded("balance") {
            if (type == PeriodTypeCode.YEAR || type == PeriodTypeCode.ALL_TIME || type.isRolling) {
                emptyList()
            } else {
                listOfNotNull(balance(s))
            }
        }

        val ordered = if (experiments[ORDER_EXPERIMENT] == "") {
            expense + income + tiles + chart + insights + balanceBlocks
        } else {
            tiles + chart + expense + income + insights + balanceBlocks
        }
        // Блоки версии выше поддерживаемой клиентом отбрасываются.
        val blocks = ordered.filter {
            supports == null || (supports[it.type.code] ?: 0) >= it.v
        }
        return Analytics(
            hasData = true,
            params = params,
            period = period,
            navigation = s.navigation,
            currency = currency,
            state = s.state,
            timeZone = s.timeZone,
            blocks = blocks,
            calculation = AnalyticsCalculation(
                calcVersion = 0,
                recalculating = s.state?.recalculating == true,
            ),
        )
    }

    private fun unavailable(id: String, tileVersion: Int = 1): Block {
        val type = typeOf(id)
        return Block(
            id = id,
            type = type,
            v = if (id == "tiles") tileVersion else 1,
            status = BlockStatus.UNAVAILABLE,
            title = titleOf(id),
            altText = UNAVAILABLE_TEXT,
            emptyText = UNAVAILABLE_TEXT,
            data = when (id) {
                "tiles" -> if (tileVersion == 2) Block.of(BlockType.TILE_GROUP, TileGroupDataV2.serializer(), TileGroupDataV2(emptyList())).data
                    else Block.of(BlockType.TILE_GROUP, TileGroupData.serializer(), TileGroupData(emptyList())).data
                "regular_payments", "notable_spending", "bank_fees", "small_frequent" ->
                    Block.of(BlockType.INSIGHT_CARD, InsightCardData.serializer(),
                        InsightCardData(icon = iconOf(id), title = titleOf(id) ?: "")).data
                else -> null
            },
        )
    }

    private fun typeOf(id: String): BlockType = when (id) {
        "tiles" -> BlockType.TILE_GROUP
        "monthly_chart", "balance" -> BlockType.CHART
        "expense_categories", "income_categories" -> BlockType.RANKED_LIST
        else -> BlockType.INSIGHT_CARD
    }

    private fun titleOf(id: String): String? = when (id) {
        "expense_categories" -> "Расходы по категориям"
        "monthly_chart" -> "Расходы по месяцам"
        "income_categories" -> ""
        "regular_payments" -> "Подписки и регулярные платежи"
        "notable_spending" -> "Заметные траты"
        "bank_fees" -> "Комиссии и проценты банку"
        "small_frequent" -> "Мелкие частые траты"
        "balance" -> "Доходы минус расходы"
        else -> null
    }

    private fun iconOf(id: String): String = when (id) {
        "regular_payments" -> "repeat"
        "bank_fees" -> "percent"
        "small_frequent" -> "coffee"
        else -> "bar-chart"
    }

    private fun amount(m: Money?): Double? = m?.minor?.toDouble()

    private fun open(filters: OperationsFilter?): BlockAction? =
        filters?.let { BlockAction(ActionType.OPEN_OPERATIONS, filter = it) }

    private fun status(m: MetricLike): BlockStatus = when (m.status.effective) {
        MetricStatus.READY -> BlockStatus.READY
        MetricStatus.TENTATIVE -> BlockStatus.TENTATIVE
        MetricStatus.NONE -> BlockStatus.NONE
        else -> BlockStatus.LOCKED
    }

    private fun lock(m: MetricLike, state: AnalyticsState?): BlockLock? {
        val metricLock = m.lock
        if (metricLock != null) return BlockLock(
            metricLock.reason, AnalyticsServerTexts.lock(metricLock, state),
            metricLock.required, metricLock.available, metricLock.availableFrom,
        )
        return if (status(m) == BlockStatus.LOCKED)
            BlockLock(LockReason.UNKNOWN, AnalyticsServerTexts.lock(null, state)) else null
    }

    private fun periodCaption(p: AnalyticsPeriodInfo): String =
        RussianDates.dayRange(p.dataFrom?.toLocalDate() ?: p.range.from.toLocalDate(),
            p.dataTo?.toLocalDate() ?: RussianDates.lastDayOf(p.range))

    private fun tile(
        id: String, title: String, m: Metric, s: AnalyticsSnapshot,
        caption: String? = null, approx: Boolean = false, showPlus: Boolean = false,
        action: BlockAction? = null,
    ): Tile = if (!m.isReady) Tile(
        id = id, title = title, status = BlockStatus.LOCKED,
        lock = lock(m, s.state)?.let {
            if (id == "forecast" && m.lock?.reason == LockReason.NEED_FULL_MONTHS) {
                val required = m.lock?.required
                val noun = if (required == 3) "" else ""
                val available = m.lock?.available ?: 0
                it.copy(text = "$required полных $noun$available")
            } else it
        },
    ) else Tile(id = id, title = title, status = status(m),
        value = amount(m.value), valueKind = ValueKind.AMOUNT, approx = approx,
        showPlus = showPlus, caption = caption, action = action)

    private fun tileGroup(
        t: AnalyticsTiles,
        s: AnalyticsSnapshot,
        period: AnalyticsPeriodInfo,
        version: Int,
    ): Block {
        if (period.coverage == Coverage.NO_DATA) {
            val empty = if (version == 2) Block.of(BlockType.TILE_GROUP, TileGroupDataV2.serializer(), TileGroupDataV2(emptyList()), 2)
                else Block.of(BlockType.TILE_GROUP, TileGroupData.serializer(), TileGroupData(emptyList()))
            return empty.copy(
                id = "tiles", status = BlockStatus.NONE,
                altText = "За этот период данных нет",
                emptyText = "За этот период данных нет",
            )
        }
        val params = s.params!!
        val balance = tile("balance", "Доходы минус расходы",
            t.balance, s, caption = AnalyticsServerTexts.share(t.balance))
        val expense = tile("expense", "", t.expense, s,
            caption = periodCaption(period), action = open(t.expense.filters))
        val forecast = t.forecast?.takeUnless { it.lock?.reason == LockReason.STALE_DATA }?.let { met ->
            tile("forecast", AnalyticsServerTexts.forecastLabel(params.period), met, s,
                caption = AnalyticsServerTexts.forecastNote(params.date),
                approx = true,
            ).copy(helpText = listOfNotNull(
                if (params.period == PeriodTypeCode.YEAR)
                    "Это оценка расходов за весь год. К расходам с начала года добавляем прогноз на оставшиеся дни по средним дневным расходам за последние 12 полных месяцев загруженной истории."
                else null,
                met.lock?.takeIf { it.reason == LockReason.NEED_FULL_MONTHS }?.let { AnalyticsServerTexts.forecastLock(it, s.state, s.forecastHistory) },
            ).joinToString(" ").ifEmpty { null })
        }
        val daily = tile("daily_expense", "Расходы в день", t.dailyExpense, s,
            caption = if (params.period == PeriodTypeCode.MONTH) AnalyticsServerTexts.dailyComparison(t.dailyExpense.comparison)
            else AnalyticsServerTexts.dailyAverageOver(period))
            .copy(helpText = AnalyticsServerTexts.dailyBasis(null))
        val income = tile(
            "income", "", t.income, s,
            showPlus = true, action = open(t.income.filters),
        )
        val all = listOf(balance, expense, daily, income) + listOfNotNull(forecast)
        val displayed: List<Tile>
        val block = if (version == 2) {
            val main = listOf(
                expense.copy(title = "Расходы за период"),
                income.copy(title = "Доходы за период"),
                balance,
            )
            val more = listOf(daily.copy(title = "Средние расходы в день")) + listOfNotNull(forecast)
            displayed = main + more
            Block.of(BlockType.TILE_GROUP, TileGroupDataV2.serializer(), TileGroupDataV2(listOf(
                TileGroupSection(main),
                TileGroupSection(more, ""),
            )), 2)
        } else {
            displayed = all
            Block.of(BlockType.TILE_GROUP, TileGroupData.serializer(), TileGroupData(all))
        }
        return block.copy(
            id = "tiles",
            altText = displayed.joinToString(", ") {
                it.title + (it.value?.let { v -> " ${Money(v.toLong()).format()}" }
                    ?: "${it.lock?.text ?: ""}")
            },
        )
    }

    private fun monthlyChart(selected: MonthlyChart, s: AnalyticsSnapshot, page: ChartPageInfo): Block {
        val chart = s.historyChart?.chart ?: selected
        val title = "Расходы по месяцам"
        val points = chart.points
        if (!chart.isReady || points.isNullOrEmpty()) return Block(
            id = "monthly_chart", type = BlockType.CHART,
            status = BlockStatus.LOCKED, lock = lock(chart, s.state),
            title = title, altText = "График по месяцам",
        )
        val params = s.params!!
        val expense = s.tiles?.expense
        val main = if (params.period == PeriodTypeCode.MONTH) {
            if (expense != null) {
                expense.value?.let { AnalyticsServerTexts.comparison(it, expense.comparison, params.period, params.date) }
            } else null
        } else {
            AnalyticsServerTexts.peakMonth(selected.points ?: emptyList())
        }
        val secondary = if (params.period.isRolling) {
            null
        } else if (params.period == PeriodTypeCode.YEAR) {
            AnalyticsServerTexts.yearChartNote(selected.points ?: emptyList(), s.period?.isCurrent == true)
        } else {
            AnalyticsServerTexts.typical(expense?.typical)
        }
        val mapped = points.map { point ->
            point(point, amount(point.expense)).copy(
                action = if (point.coverage == Coverage.NO_DATA) null else BlockAction(
                    ActionType.SELECT_ANALYTICS_PERIOD, null, null, null,
                    PeriodTypeCode.MONTH, PeriodKey(point.month),
                ),
            )
        }
        val selectedIndex = if (params.period == PeriodTypeCode.MONTH) {
            points.indexOfFirst { it.month == params.date.value }.takeIf { it >= 0 }
        } else null
        return Block.of(BlockType.CHART, ChartData.serializer(), ChartData(
            kind = ChartKind.BAR,
            valueKind = ValueKind.AMOUNT,
            points = mapped,
            highlightIndex = selectedIndex,
            notes = listOfNotNull(
                main?.let { ChartNote("За выбранный период ${params.date.value}: $it", NoteTone.PRIMARY) },
                secondary?.let { ChartNote("За выбранный период ${params.date.value}: $it", NoteTone.MUTED) },
            ),
            page = page,
        )).withEmptyList("notes").copy(
            id = "monthly_chart", title = title,
            altText = "$title: ${points.joinToString { p ->
                "${RussianDates.monthNominative(YearMonth.parse(p.month).month)} ${
                    p.expense?.format() ?: "нет данных"}"
            }}",
            helpText = "Столбики показывают полные календарные месяцы всей загруженной истории. "
                + "Прокрутите к краю графика, чтобы загрузить соседние месяцы. Нажмите на месяц с данными, "
                + "чтобы открыть его аналитику. Итоги и выводы экрана относятся к выбранному периоду.",
        )
    }

    private fun point(p: MonthlyPoint, value: Double?) = ChartPoint(
        range = p.range,
        value = value,
        coverage = p.coverage,
        dataFrom = p.dataFrom.takeIf { p.coverage == Coverage.PARTIAL },
        dataTo = p.dataTo.takeIf { p.coverage == Coverage.PARTIAL },
        note = AnalyticsServerTexts.barNote(p),
    )

    private fun highlight(points: List<MonthlyPoint>, s: AnalyticsSnapshot): Int? {
        val index = points.indexOfFirst { it.month == s.params!!.date.value }
        if (index >= 0) return index
        val type = s.params!!.period
        return if (type == PeriodTypeCode.YEAR || type == PeriodTypeCode.ALL_TIME || type.isRolling) null else points.lastIndex
    }

    private fun expenseCategories(b: CategoryBreakdown, s: AnalyticsSnapshot, period: AnalyticsPeriodInfo): Block {
        val title = "Расходы по категориям"
        if (b.status != BreakdownStatus.READY || b.items.isEmpty()) return Block(
            id = "expense_categories", type = BlockType.RANKED_LIST, status = BlockStatus.NONE,
            title = title, altText = "Расходов нет",
            emptyText = "Расходов за ${periodCaption(period)}",
        )
        val totalTile = s.tiles?.expense
        val totalValue = totalTile?.value
        val total = if (totalTile != null && totalValue != null) {
            BlockValue(
                label = "Всего · ${AnalyticsServerTexts.totalCaption(s.params!!.period, period)}",
                value = totalValue.minor.toDouble(),
                valueKind = ValueKind.AMOUNT,
                action = open(totalTile.filters),
            )
        } else null
        val breakdownItems = b.items
        val rows = breakdownItems.map {
            RankedItem(it.categoryId, it.categoryIcon, it.categoryName, it.note,
                it.amount.minor.toDouble(), ValueKind.AMOUNT, it.share,
                action = open(it.filters))
        }
        return Block.of(BlockType.RANKED_LIST, RankedListData.serializer(), RankedListData(
            total = total, items = rows, visibleCount = TOP_CATEGORIES,
            moreLabel = "Все категории",
        )).copy(
            id = "expense_categories", title = title,
            altText = "$title: ${breakdownItems.joinToString { "${it.categoryName} ${it.amount.format()}" }}",
        )
    }

    private fun incomeCategories(b: CategoryBreakdown, type: PeriodTypeCode, period: AnalyticsPeriodInfo): Block {
        val title =
            when (type) {
                PeriodTypeCode.MONTH -> ""
                else -> {
                    val from = period.dataFrom?.let { YearMonth.from(it) }
                    val to = period.dataTo?.let { YearMonth.from(it.minusSeconds(1)) }
                    if (from != null && to != null) RussianDates.monthRange(from, to) else ""
                }
            }
        if (b.status != BreakdownStatus.READY || b.items.isEmpty()) return Block(
            id = "income_categories", type = BlockType.RANKED_LIST, status = BlockStatus.NONE,
            title = title, altText = "Доходов нет",
            emptyText = "Доходов за ${periodCaption(period)}",
        )
        val rows = b.items.map {
            RankedItem(
                id = it.categoryId, icon = it.categoryIcon, title = it.categoryName,
                note = it.note.takeIf { type == PeriodTypeCode.MONTH },
                value = it.amount.minor.toDouble(), valueKind = ValueKind.AMOUNT,
                share = it.share, plainPercent = true,
                action = open(it.filters),
            )
        }
        return Block.of(BlockType.RANKED_LIST, RankedListData.serializer(), RankedListData(
            items = rows, style = ListStyle.PLAIN,
        )).copy(
            id = "income_categories", title = title,
            altText = "$title: ${b.items.joinToString { "${it.categoryName} ${it.amount.format()}" }}",
        )
    }

    private fun card(
        id: String, m: MetricLike, data: InsightCardData, s: AnalyticsSnapshot,
        emptyText: String? = null, action: BlockAction? = null,
    ): Block {
        val st = status(m)
        val safe = if (st.hasData) data else InsightCardData(icon = data.icon, title = data.title)
        return Block.of(BlockType.INSIGHT_CARD, InsightCardData.serializer(), safe).copy(
            id = id, status = st,
            lock = if (st == BlockStatus.LOCKED) lock(m, s.state) else null,
            emptyText = if (st == BlockStatus.NONE) emptyText else null,
            action = if (st.hasData) action else null,
            altText = listOfNotNull(data.title, data.value?.let { Money(it.toLong()).format() },
                data.description ?: emptyText).joinToString(": "),
        )
    }

    private fun basisMonths(m: MetricLike): String? {
        val r = m.basis?.range ?: return null
        val from = YearMonth.from(r.from)
        val to = YearMonth.from(r.to.minusDays(1))
        return RussianDates.monthRange(from, to)
    }

    private fun regularPayments(r: RegularPaymentsCard, s: AnalyticsSnapshot): Block {
        val items = r.items ?: emptyList()
        val shown = items.take(3)
        val rest = items.drop(3)
        val description = listOfNotNull(
            "в месяц",
            r.count?.let { "${countWithNoun(it, "", "", "")} каждый месяц" +
                    (r.basis?.range?.let { "${RussianDates.monthGenitive(it.from.month)}" } ?: "") },
        ).joinToString("")
        val data = InsightCardData(
            icon = "repeat",
            title = "Подписки и регулярные платежи",
            value = amount(r.value),
            valueKind = ValueKind.AMOUNT,
            description = description.takeIf { r.isReady },
            items = shown.map {
                InsightItem(it.title, it.scheduleName, it.amount.minor.toDouble(), ValueKind.AMOUNT, action = open(it.filters),
                    button = BlockAction(ActionType.DISMISS_REGULAR_PAYMENT, paymentId = it.id, label = "Не подписка"))
            },
            itemsMore = rest.takeIf { it.isNotEmpty() }?.let { pending ->
                BlockValue("${pending.size}", value = pending.fold(Money.ZERO) { sum, item -> sum + item.monthlyAmount }.minor.toDouble(),
                    valueKind = ValueKind.AMOUNT)
            },
        )
        return card("regular_payments", r, data, s,
            emptyText = "Регулярных платежей не нашли" + (basisMonths(r)?.let { " $it" } ?: ""), action = open(r.filters))
    }

    private fun notableSpending(n: NotableSpendingCard, s: AnalyticsSnapshot): List<Block> {
        val items = n.items ?: emptyList()
        if (!n.isReady || n.status.effective != MetricStatus.READY || items.isEmpty()) {
            return listOf(card("notable_spending", n,
                InsightCardData("bar-chart", "Заметные траты"),
                s,
                emptyText = "Заметных трат не нашли — расходы по категориям в пределах обычного" + (basisMonths(n)?.let { "$it" } ?: ""),
            ))
        }
        return items.map { item ->
            card("notable_spending", n, InsightCardData(
                icon = item.categoryIcon,
                title = item.categoryName,
                value = item.amount.minor.toDouble(),
                valueKind = ValueKind.AMOUNT,
                description = AnalyticsServerTexts.notable(item.amount, item.typicalAmount, n.basis?.range),
            ), s, action = open(item.filters))
        }
    }

    private fun bankFees(f: BankFeesCard, period: AnalyticsPeriodInfo, s: AnalyticsSnapshot): Block {
        val forPeriod = "${RussianDates.monthNominative(period.range.from.month)}"
        return card("bank_fees", f, InsightCardData(
            icon = "percent",
            title = "Комиссии и проценты банку",
            value = amount(f.value),
            valueKind = ValueKind.AMOUNT,
            description = listOfNotNull(forPeriod, f.kindsName).joinToString("").takeIf { f.isReady },
        ), s, emptyText = "Комиссий $forPeriod", action = open(f.filters))
    }

    private fun smallFrequent(sf: SmallFrequentCard, s: AnalyticsSnapshot): Block {
        val groups = sf.items ?: emptyList()
        val leader = groups.firstOrNull()
        val data = InsightCardData(
            icon = "coffee",
            title = "Мелкие частые траты",
            value = amount(sf.value),
            valueKind = ValueKind.AMOUNT,
            description = leader?.let {
                val analyzed = YearMonth.from(s.period!!.range.from)
                AnalyticsServerTexts.smallFrequent(it.title, it.count, it.averageAmount, it.yearlyAmount, sf.month, analyzed)
            },
            items = groups.drop(1).map {
                InsightItem(it.title, countWithNoun(it.count, "", "", "") +
                    " в месяц" + " · по ${it.averageAmount.format()}", it.monthlyAmount.minor.toDouble(),
                    ValueKind.AMOUNT, valueSuffix = "в месяц", action = open(it.filters))
            },
        )
        return card("small_frequent", sf, data, s,
            emptyText = "Мелких частых трат не нашли", action = open(leader?.filters)).let { if (it.status.hasData) it.withEmptyList("items") else it }
    }

    private fun Block.withEmptyList(name: String): Block {
        val current = data ?: return this
        if (name in current) return this
        val patched = JsonObject(current + (name to JsonArray(emptyList())))
        return copy(data = patched)
    }

    private fun balance(s: AnalyticsSnapshot): Block? {
        val tiles = s.tiles ?: return null
        if (!tiles.balance.isReady) return null
        val chart = s.monthlyChart?.takeIf { it.isReady }
        val points = chart?.points ?: emptyList()
        val withChart = points.isNotEmpty()
        val title = if (withChart) "Доходы минус расходы по месяцам"
            else "Доходы минус расходы"
        return Block.of(BlockType.CHART, ChartData.serializer(), ChartData(
            kind = ChartKind.BAR,
            valueKind = ValueKind.PERCENT,
            zeroLine = true,
            points = points.map {
                point(it, AnalyticsServerTexts.balanceShare(it))
            },
            highlightIndex = if (withChart) points.indexOfFirst { it.month == s.params!!.date.value }.takeIf { it >= 0 } ?: points.lastIndex else null,
            summary = tiles.balance.value?.let { BlockValue(value = it.minor.toDouble(), valueKind = ValueKind.AMOUNT) },
        )).copy(id = "balance", title = title,
            altText = "$title: ${tiles.balance.value?.format() ?: ""}${points.joinToString("") { p ->
                val share = AnalyticsServerTexts.balanceShare(p)
                if (share == null) "" else ", ${RussianDates.monthNominative(YearMonth.parse(p.month).month)} ${(100 * share).roundToInt()}%"
            }}",
            helpText = AnalyticsServerTexts.balanceExplained(tiles.balance, withChart))
    }
}
