package ru.fenvalin.pf.mock.domain

import java.time.LocalDate
import ru.fenvalin.pf.core.common.time.PeriodKey

/** Период начинается не раньше первого дня охвата (или `from`, если он не задан). */
internal fun previousKeyInCoverage(cov: Coverage, from: LocalDate): (PeriodKey) -> Boolean =
    { !it.start().isBefore(cov.firstDay ?: from) }
