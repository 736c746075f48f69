/*
 * Only bar is listed, so a chart with any other kind code arrives as UNKNOWN.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Вид диаграммы. */
@Serializable(with = ChartKind.Serializer::class)
enum class ChartKind(override val code: String) : ApiCode {
    BAR("bar"),
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ChartKind>("ChartKind", entries, UNKNOWN)
}
