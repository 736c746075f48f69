/*
 * Holds an analytics navigation target: a period granularity with its period key.
 */
package ru.fenvalin.pf.core.blocks

import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.common.time.PeriodKey

/**
 * AnalyticsPeriodTargets.of builds it only after the key proves valid, non-rolling and of the same
 * type.
 */
data class AnalyticsPeriodTarget(
    val period: PeriodTypeCode,
    val date: PeriodKey,
)
