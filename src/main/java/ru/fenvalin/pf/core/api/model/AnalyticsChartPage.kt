/*
 * Serializable chart page holding one Block together with its time zone string.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsChartPage(val block: Block, val timeZone: String)
