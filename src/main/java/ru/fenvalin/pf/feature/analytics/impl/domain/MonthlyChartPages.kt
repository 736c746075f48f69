/*
 * Keeps a window of at most three consecutive pages of the monthly chart block and merges them
 * into one block for display. accept loads a full analytics response and restarts the window when
 * the transfer mode, zone or revision changes, or when the new page touches none of the kept
 * pages. cursor and append then extend the window by one page, older or newer, and drop a page
 * from the far end. Every page passes validated first, so each point covers one whole source-zone
 * month. block rebuilds the original block with the joined points and puts the highlight back on
 * the month that was selected.
 */
package ru.fenvalin.pf.feature.analytics.impl.domain

import java.time.OffsetDateTime
import java.time.YearMonth
import kotlinx.serialization.json.jsonObject
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsChartPage
import ru.fenvalin.pf.core.api.model.AnalyticsIntegrity
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.SourceTimeZone

internal class MonthlyChartPages {
    data class Context(
        val mode: TransferMode,
        val zone: String,
        val revision: String,
    )

    /**
     * Null until accept finds a chart; month() takes its zone from here, and append fails without
     * it.
     */
    var context: Context? = null
        private set
    private var original: Block? = null
    private var selected: YearMonth? = null
    private val pages = mutableListOf<ChartData>()
    fun clear() {
        context = null
        original = null
        selected = null
        pages.clear()
    }

    fun validate(response: Analytics) {
        response.blocks
            .firstOrNull(::monthlyChart)
            ?.let { validated(it, response.timeZone) }
    }

    fun accept(response: Analytics) {
        val block = response.blocks.firstOrNull(::monthlyChart)
        if (block == null) {
            clear()
            return
        }
        val data = validated(
            block = block,
            sourceZone = response.timeZone,
        )
        val next = Context(
            mode = response.params!!.transferMode,
            zone = response.timeZone!!,
            revision = data.page!!.revision,
        )
        if (context != next) {
            pages.clear()
        }
        context = next
        original = block
        // Stores the highlighted month rather than its index, because the index shifts when pages
        // are added in front; block() turns it back into an index. A missing or out-of-range index
        // leaves it null.
        selected = data.highlightIndex
            ?.let(data.points::getOrNull)
            ?.let { month(it.range.from) }
        // A page with the same first month is a refetch of a kept page, so it replaces that page
        // in place.
        val target = pages.indexOfFirst { page ->
            page.points.first().range.from == data.points.first().range.from
        }
        if (target >= 0) {
            pages[target] = data
        } else {
            // Two pages are adjacent when one's last month is directly followed by the other's
            // first, e.g. a kept page ending in March and a new page starting in April.
            val adjacent = pages.any { page ->
                month(page.points.last().range.from).plusMonths(1) == month(
                    data.points.first().range.from,
                ) || month(data.points.last().range.from).plusMonths(1) == month(
                    page.points.first().range.from,
                )
            }
            // A page that touches no kept page would leave a gap, so the window restarts from that
            // page alone.
            if (!adjacent) {
                pages.clear()
            }
            pages += data
        }
        sort()
        val current = pages.indexOfFirst { page ->
            page.points.first().range.from == data.points.first().range.from
        }
        // Keep at most three pages, trimming the side farther from the accepted page.
        while (pages.size > 3) {
            // With four pages and the accepted page at index 3, 3 > 4/2, so index 0 goes; with it
            // at index 1, the last page goes.
            pages.removeAt(if (current > pages.size / 2) 0 else pages.lastIndex)
        }
    }

    /**
     * Gives the previous cursor of the oldest page or the next cursor of the newest, or null when
     * there are no pages or no page info.
     */
    fun cursor(older: Boolean): String? {
        val page = if (older) {
            pages.firstOrNull()
        } else {
            pages.lastOrNull()
        } ?: return null
        return if (older) {
            page.page?.previous
        } else {
            page.page?.next
        }
    }

    fun append(
        response: AnalyticsChartPage,
        cursor: String,
        older: Boolean,
    ) {
        val current = context ?: throw AppError.Server(500)
        SourceTimeZone.require(response.timeZone)
        val data = validated(
            block = response.block,
            sourceZone = response.timeZone,
        )
        // The page must share the accepted zone and revision and match the cursor this window
        // currently hands out, so a stale fetch is rejected with a server error.
        check(
            response.timeZone == current.zone &&
                data.page!!.revision == current.revision &&
                cursor == cursor(older),
        ) { throw AppError.Server(500) }
        val edge = if (older) pages.first() else pages.last()
        val adjacent = if (older) {
            month(data.points.last().range.from).plusMonths(1) == month(
                edge.points.first().range.from,
            )
        } else {
            month(edge.points.last().range.from).plusMonths(1) == month(
                data.points.first().range.from,
            )
        }
        // An older page must end in the month just before the first kept page, and a newer page
        // must start right after the last.
        check(adjacent) { throw AppError.Server(500) }
        if (older) {
            pages.add(0, data)
        } else {
            pages += data
        }
        // Only one page is added, so a single removal from the opposite end keeps three.
        if (pages.size > 3) {
            pages.removeAt(if (older) pages.lastIndex else 0)
        }
    }

    fun block(): Block? {
        val base = original ?: return null
        val data = base.decode(ChartData.serializer()) ?: return null
        val points = pages.flatMap(ChartData::points)
        // This is -1 when the selected month has left the window, which becomes a null
        // highlightIndex.
        val highlight = points.indexOfFirst { month(it.range.from) == selected }
        val payload = data.copy(
            points = points,
            highlightIndex = highlight.takeIf { it >= 0 },
        )
        return base.copy(
            data = apiJson.encodeToJsonElement(ChartData.serializer(), payload).jsonObject,
        )
    }

    // Every point must span exactly one calendar month in the source zone, with no gaps between points.
    private fun validated(
        block: Block,
        sourceZone: String?,
    ): ChartData {
        val zone = SourceTimeZone.require(sourceZone)
        val data = AnalyticsIntegrity.chart(block)
        val months = data.points.map { point ->
            val from = point.range.from.atZoneSameInstant(zone)
            val month = YearMonth.from(from)
            // Both ends are compared as instants against midnight on the first of the month and of
            // the next month in the zone, so offset and daylight-saving shifts count.
            check(
                from.toInstant() == month.atDay(1).atStartOfDay(
                    zone,
                ).toInstant() &&
                    point.range.to.toInstant() == month.plusMonths(1).atDay(1).atStartOfDay(
                        zone,
                    ).toInstant(),
            ) { throw AppError.Server(500) }
            month
        }
        // An empty or single-point list passes this check.
        check(months.zipWithNext().all { (left, right) -> left.plusMonths(1) == right }) {
            throw AppError.Server(500)
        }
        return data
    }

    private fun sort() {
        if (pages.size > 1) {
            pages.sortBy { page -> page.points.first().range.from.toInstant() }
        }
    }

    private fun month(value: OffsetDateTime): YearMonth = YearMonth.from(
        value.atZoneSameInstant(SourceTimeZone.require(context?.zone)),
    )

    /**
     * Picks the chart by fixed id, chart type, version 1 and a status that has data.
     */
    private fun monthlyChart(block: Block): Boolean = block.id == "monthly_chart" &&
        block.type == BlockType.CHART &&
        block.v == 1 &&
        block.status.hasData
}
