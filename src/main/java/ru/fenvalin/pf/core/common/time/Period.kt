package ru.fenvalin.pf.core.common.time

import java.time.YearMonth

// Converters between `java.time.YearMonth` and the `YYYY-MM` wire form.

/** `YearMonth` → the `YYYY-MM` wire string. */
public fun YearMonth.toApiMonth(): String = "%04d-%02d".format(year, monthValue)

/** `YYYY-MM` wire string → `YearMonth`. */
public fun String.toYearMonth(): YearMonth = YearMonth.parse(this)
