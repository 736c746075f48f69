/*
 * Validates decoded analytics responses and block updates at runtime, throwing a server error with
 * status 500 on the first broken rule. The full-response check first compares calculation and
 * state. Only when data is present does it go on to check the time zone, selection, period and
 * state. It then passes a monthly chart block that has data to the chart check, which decodes the
 * block and enforces its bounds.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.SourceTimeZone

/** Runtime contract checks for [Analytics]. */
object AnalyticsIntegrity {
    /** Checks the response's consistency and its monthly chart block. */
    fun requireValid(response: Analytics) {
        // A missing calculation is rejected even for responses that carry no data.
        val calculation = response.calculation ?: malformed()
        // When a state exists, its recalculating flag must match the calculation's flag.
        if (calculation.calcVersion < 0 ||
            response.state?.let { it.recalculating != calculation.recalculating } == true) malformed()
        // Responses without data skip every later check.
        if (!response.hasData) return
        SourceTimeZone.require(response.timeZone)
        if (response.params?.isValidSelection() != true ||
            response.period == null ||
            response.state == null) {
            malformed()
        }
        // Only the first matching chart block is checked, and its decoded result is discarded. A
        // chart whose status has data but is not READY fails inside chart.
        response.blocks.firstOrNull {
            it.id == "monthly_chart" && it.type == BlockType.CHART &&
                it.v == 1 && it.status.hasData
        }?.let { chart(it) }
    }

    /** Checks a block update and its regular payments card. */
    fun requireValid(update: AnalyticsBlockUpdate) {
        SourceTimeZone.require(update.timeZone)
        val currencyValid =
            update.currency.length == 3 && update.currency.all { it in 'A'..'Z' }
        if (update.requiredCalcVersion < 1 ||
            update.params.period != PeriodTypeCode.MONTH || !update.params.isValidSelection() ||
            !currencyValid ||
            update.blocks.size !in 1..16
        ) {
            malformed()
        }
        // Every block needs a non-blank id; the ids must be unique and must include the regular
        // payments card.
        val ids = update.blocks.map { it.id?.takeIf(String::isNotBlank) ?: malformed() }
        if (ids.distinct().size != ids.size || "regular_payments" !in ids) malformed()
        update.blocks.forEach { block ->
            if (block.id == "regular_payments" && block.type == BlockType.INSIGHT_CARD &&
                block.v == 1
            ) {
                val card = block.decode(InsightCardData.serializer()) ?: malformed()
                if (card.icon.isBlank() || card.title.isBlank()) malformed()
                val items = block.data?.get("items")
                // Items are decoded whenever present or when the status has data; a non-array
                // value or an element that fails decoding is rejected.
                if (items != null || block.status.hasData) {
                    try {
                        apiJson.decodeFromJsonElement(
                            ListSerializer(InsightItem.serializer()),
                            items as? JsonArray ?: malformed()
                        )
                    } catch (e: IllegalArgumentException) {
                        malformed()
                    }
                }
                // Value, value kind and description are required only once the status has data.
                if (block.status.hasData &&
                    (card.value == null || card.valueKind == null || card.description == null)) {
                    malformed()
                }
            }
        }
    }

    /** Validates a monthly chart block and returns its decoded data. */
    fun chart(block: Block): ChartData {
        val data = if (block.id == "monthly_chart" && block.type == BlockType.CHART &&
            block.v == 1 && block.status == BlockStatus.READY
        ) block.decode(ChartData.serializer()) ?: malformed() else malformed()
        val page = data.page ?: malformed()
        // For example, 60 points with a 128-character revision pass, while 61 points or an empty
        // revision fail.
        if (data.kind != ChartKind.BAR || data.valueKind != ValueKind.AMOUNT ||
            page.revision.length !in 1..128 || data.points.size !in 1..60 ||
            listOfNotNull(page.previous, page.next).any { it.length !in 1..2048 }) {
            malformed()
        }
        val rawPoints = block.data?.get("points") as? JsonArray ?: malformed()
        // The raw points array must have exactly as many elements as the decoded points.
        if (rawPoints.size != data.points.size) malformed()
        return data
    }

    /** Rejects the payload as a server error. */
    private fun malformed(): Nothing = throw AppError.Server(500)
}
