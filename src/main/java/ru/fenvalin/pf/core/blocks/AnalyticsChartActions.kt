package ru.fenvalin.pf.core.blocks

import java.time.YearMonth
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.ChartPoint
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.PeriodTypeCode

/**
 * Какая точка месячного графика аналитики открывает навигацию и чем.
 *
 * Из действия точки берётся только проверенный период; календарный месяц
 * восстанавливается строго из начала границы.
 */
object AnalyticsChartActions {

    fun selection(
        block: Block,
        point: ChartPoint,
        zone: ZoneId? = null,
    ): BlockAction? {
        // Only version 1 of the monthly_chart block is handled. Any other id, type or version gets
        // no selection.
        if (block.id != "monthly_chart" || block.type != BlockType.CHART || block.v != 1) {
            return null
        }

        // Points on a block without data, or points with no data themselves, are never clickable.
        if (!block.status.hasData || point.coverage == Coverage.NO_DATA) return null

        val action = point.action ?: return null
        if (action.type != ActionType.SELECT_ANALYTICS_PERIOD) return null

        val target = AnalyticsPeriodTargets.of(action.period, action.date) ?: return null
        if (target.period != PeriodTypeCode.MONTH) return null
        // Месяц точки берётся из начала range — в заданной зоне, если она есть.
        val rangeMonth = if (zone != null) {
            // Shifting into the zone first can move a range starting near midnight into the
            // neighbouring month.
            YearMonth.from(point.range.from.atZoneSameInstant(zone))
        } else {
            YearMonth.from(point.range.from)
        }
        // YearMonth prints as yyyy-MM, so the action's key must be exactly that month.
        if (target.date.value != rangeMonth.toString()) return null
        return action
    }

    fun clicks(
        block: Block,
        points: List<ChartPoint>,
        onSelect: ((Block, BlockAction) -> Unit)?,
    ): Map<String, () -> Unit> = clicks(block, points, zone = null, onSelect)

    /**
     * Без `onSelect` кликов нет — возвращается пустая карта. Ключ — дата
     * выбранного периода из действия точки.
     */
    fun clicks(
        block: Block,
        points: List<ChartPoint>,
        zone: ZoneId?,
        onSelect: ((Block, BlockAction) -> Unit)?,
    ): Map<String, () -> Unit> {
        if (onSelect == null) return emptyMap()
        // The `!!` holds because `of` rejects a null date. Points with equal dates collapse, and
        // the last one wins.
        return points
            .mapNotNull { point -> selection(block, point, zone)?.let { action -> action.date!!.value to { onSelect(block, action) } } }
            .toMap()
    }
}
