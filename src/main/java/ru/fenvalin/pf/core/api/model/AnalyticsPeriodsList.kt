/*
 * Serializable list of analytics period items with an optional time zone that defaults to null.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsPeriodsList(
    val periods: List<AnalyticsPeriodItem>,
    val timeZone: String? = null,
)
