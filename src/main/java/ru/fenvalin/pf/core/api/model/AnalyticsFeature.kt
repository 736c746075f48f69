/*
 * Names each analytics section by its lowercase wire code, which is read and written through
 * OpenEnumSerializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Раздел аналитики. */
@Serializable(with = AnalyticsFeature.Serializer::class)
enum class AnalyticsFeature(override val code: String) : ApiCode {
    COMPARISON("comparison"),
    MONTHLY_CHART("monthly_chart"),
    TYPICAL("typical"),
    REGULAR_PAYMENTS("regular_payments"),
    NOTABLE_SPENDING("notable_spending"),
    SMALL_FREQUENT("small_frequent"),
    YEAR_FORECAST("year_forecast"),
    /**
     * An unlisted section code decodes to UNKNOWN, and encoding UNKNOWN writes "?".
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<AnalyticsFeature>("AnalyticsFeature", entries, UNKNOWN)
}
