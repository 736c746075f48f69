/*
 * Serializable calculation status pairing a calculation version number with a flag for whether
 * recalculation is underway.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsCalculation(val calcVersion: Int, val recalculating: Boolean)
