package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.common.time.PeriodKey

/** Шаг назад по периодам для цепочки предыдущих ключей. */
internal val previousPeriodKey: (PeriodKey) -> PeriodKey? = { it.previous() }
