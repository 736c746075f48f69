/*
 * Serializable analytics update carrying params, currency, time zone and a required calculation
 * version, with its block list encoded through the CompleteBlockList serializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsBlockUpdate(
    val params: AnalyticsParams,
    val currency: String,
    val timeZone: String,
    val requiredCalcVersion: Int,
    @Serializable(with = CompleteBlockList::class)
    val blocks: List<Block>,
)
