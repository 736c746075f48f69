/*
 * Holds optional previous and next period keys for navigation.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.PeriodKey

@Serializable data class AnalyticsNavigation(
    val previous: PeriodKey? = null,
    val next: PeriodKey? = null,
)
