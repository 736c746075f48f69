package ru.fenvalin.pf.mock.domain

/** Сначала группы с наибольшей суммой. */
internal val smallGroupsByTotal: Comparator<AnalyticsEngine.SmallGroup> =
    compareByDescending<AnalyticsEngine.SmallGroup> { it.total }
