/*
 * Renders chart blocks as either a placeholder card for a block without data (locked or empty) or
 * a data card with an optional summary amount, caption, bars and notes. ChartCard builds the chart
 * tag, height and click handlers from BlockContext and hands the points to BlockChartBars.
 * BlockChartBars scales the values and turns each point into a BarPoint keyed by its year-month.
 * It then draws a paged chart with loading and error rows when paging is given, and a plain bar
 * chart otherwise.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import java.time.ZoneId
import kotlin.math.abs
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.NoteTone
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.BarPoint
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.InsightState
import ru.fenvalin.pf.core.designsystem.components.PfAmountText
import ru.fenvalin.pf.core.designsystem.components.PfBarChart
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfInsightCard
import ru.fenvalin.pf.core.designsystem.components.PfPagedBarChart
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Доля заполнения столбца, если [BlockFormat.partialFill] не вернул значение. */
private const val DEFAULT_PARTIAL_FILL = 0.5f

/** chart без данных: заглушка в состоянии locked или empty. */
@Composable
internal fun ChartState(block: Block, ctx: BlockContext) {
    val tokens = PfTheme.dimens

    // Заголовок блока, если сервер отдал title.
    block.title?.let {
        PfSectionTitle(text = it)
        Spacer(Modifier.height(tokens.space2))
    }

    // Only an effective LOCKED status counts as locked, and every other status renders as EMPTY.
    // For a locked block the description is dropped, so lockReason is the only explanation shown.
    val isLocked = block.status.effective == BlockStatus.LOCKED
    val altText = block.altText ?: block.title.orEmpty()

    PfInsightCard(
        altText = altText,
        icon = "bar-chart",
        description = if (isLocked) null else block.emptyText,
        state = if (isLocked) InsightState.LOCKED else InsightState.EMPTY,
        lockReason = BlockFormat.lockText(block.lock),
    )
}

/** chart: состояние data — столбцы + подпись/сумма/заметки. */
@Composable
internal fun ChartCard(
    block: Block,
    data: ChartData,
    ctx: BlockContext,
) {
    val tokens = PfTheme.dimens
    val colors = PfTheme.colors

    block.title?.let {
        PfSectionTitle(text = it)
        Spacer(Modifier.height(tokens.space2))
    }

    PfCard {
        data.summary?.let { summary ->
            BlockFormat.value(summary.value, summary.valueKind, ctx.currency)?.let { amount ->
                PfAmountText(
                    text = amount,
                    style = PfTheme.type.amountLg,
                    color = colors.text,
                )
            }
        }
        data.caption?.let { caption ->
            Text(
                text = caption,
                modifier = Modifier.padding(top = tokens.space1),
                color = colors.textMuted,
                style = PfTheme.type.caption,
            )
        }
        if (data.points.isNotEmpty()) {
            // The gap is added only when a summary or caption was drawn above the bars.
            if (data.summary != null || data.caption != null) Spacer(Modifier.height(tokens.space4))
            // A block without an id falls back to the same "chart" tag base as every other id-less
            // chart.
            val chartId = ctx.tags.chart(block.id ?: "chart")
            // When values are shown the bar area is 64 dp instead of 96 dp.
            val chartHeight: Dp = if (data.showValues == true) 64.dp else 96.dp
            // The click map is keyed by YearMonth.toString(), and BlockChartBars uses those same
            // keys to mark bars as selectable.
            val pointClicks = AnalyticsChartActions.clicks(block, data.points, ctx.sourceZone, ctx.onSelectAnalyticsPeriod)
            BlockChartBars(
                data,
                chartId,
                chartHeight,
                ctx.currency,
                pointClicks,
                ctx.sourceZone,
                paging = ctx.chartPaging.takeIf { block.id == "monthly_chart" },
            )
        }
        // The first note gets the larger top gap to set it apart from the chart. PRIMARY notes use
        // body style and the main text colour, while other tones are muted hints.
        data.notes.forEachIndexed { index, note ->
            Text(
                text = note.text,
                modifier = Modifier.padding(top = if (index == 0) tokens.space4 else tokens.space1),
                color = if (note.tone == NoteTone.PRIMARY) colors.text else colors.textMuted,
                style = if (note.tone == NoteTone.PRIMARY) PfTheme.type.body else PfTheme.type.hint,
            )
        }
    }
}

/**
 * Turns chart points into BarPoints and picks the paged or static chart. Values are divided by the
 * largest absolute value, so bars fall in the range -1..1 and a null value stays null as a bar
 * with no value.
 */
@Composable
fun BlockChartBars(
    data: ChartData,
    chartId: String,
    height: Dp,
    currency: String,
    pointClicks: Map<String, () -> Unit> = emptyMap(),
    zone: ZoneId? = null,
    paging: ChartPaging? = null,
) {
    // Example: values 50, -200 and null give max 200, so the bars become 0.25, -1.0 and null.
    // All-null or all-zero values give max 1.0, which avoids division by zero.
    val max = data.points.mapNotNull { it.value?.let(::abs) }.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0
    // Год в метках — только когда точки охватывают больше одного года.
    val crossYear = data.points
        .map { YearMonth.from(zone?.let { z -> it.range.from.atZoneSameInstant(z) } ?: it.range.from).year }
        .distinct().size > 1
    val barPoints = data.points.map { point ->
        val ym = YearMonth.from(zone?.let { z -> point.range.from.atZoneSameInstant(z) } ?: point.range.from)
        // For partial points the fill comes from BlockFormat.partialFill or 0.5 by default, and
        // the point's note is kept only for them. A value that cannot be formatted is displayed as
        // "нет данных".
        val partial = point.coverage.effective == Coverage.PARTIAL
        BarPoint(
            key = ym.toString(),
            label = BlockFormat.chartMonthLabel(point, showYear = crossYear, zone = zone),
            spokenLabel = RussianDates.monthTitle(ym),
            value = point.value?.let { (it / max).toFloat() },
            display = BlockFormat.value(point.value, data.valueKind, currency) ?: "нет данных",
            partial = partial,
            partialFill = BlockFormat.partialFill(point, zone) ?: DEFAULT_PARTIAL_FILL,
            note = point.note.takeIf { partial },
            selectable = ym.toString() in pointClicks,
        )
    }
    if (paging != null) {
        // onReachEdge asks for more months only when nothing is loading, there is no error, and
        // the requested direction (older or newer) has more data. It is remembered per paging
        // value, so a new paging state rebuilds the handler.
        PfPagedBarChart(
            chartId = chartId,
            points = barPoints,
            selectedKey = paging.selectedMonth,
            height = height,
            onPointClick = remember(pointClicks) { { key -> pointClicks[key]?.invoke() } },
            onReachEdge = remember(paging) {
                { older ->
                    if (!paging.loading && paging.error == null &&
                        (if (older) paging.hasOlder else paging.hasNewer)
                    ) paging.load(older)
                }
            },
        )
        // Индикатор подгрузки месяцев.
        if (paging.loading) {
            Text(
                "Загружаем месяцы…",
                color = PfTheme.colors.textMuted,
                style = PfTheme.type.hint,
            )
        }
        paging.error?.let {
            // Retry is offered only once paging.retryReady is true; otherwise just the message is
            // shown.
            ErrorMessage(
                presentation = it,
                fallback = "Не получилось загрузить месяцы",
                onRetry = paging.retry.takeIf { paging.retryReady },
            )
        }
    } else {
        // A null highlightIndex becomes -1. onPointClick stays null when there are no clicks.
        PfBarChart(
            chartId = chartId,
            points = barPoints,
            height = height,
            highlight = data.highlightIndex ?: -1,
            showValues = data.showValues == true,
            onPointClick = pointClicks.takeIf { it.isNotEmpty() }
                ?.let { clicks -> remember(clicks) { { key -> clicks[key]?.invoke() } } },
        )
    }
}
