package ru.fenvalin.pf.core.blocks

import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType

/**
 * Правило совместимости периода действия с его `PeriodKey`.
 *
 * Пустой или некорректный `date`, неизвестная гранулярность, rolling-key и
 * несовпадение `period/date` дают `null`.
 */
object AnalyticsPeriodTargets {

    fun of(period: PeriodTypeCode?, date: PeriodKey?): AnalyticsPeriodTarget? {
        val knownPeriod = period ?: return null
        // A period code with no PeriodType counterpart is rejected.
        val type = PeriodType.fromCode(knownPeriod.code) ?: return null
        // Rolling keys are refused even when their type matches the period.
        if (date == null || !PeriodKey.isValid(date.value) || date.isRolling() || date.type != type) return null
        return AnalyticsPeriodTarget(knownPeriod, date)
    }
}
