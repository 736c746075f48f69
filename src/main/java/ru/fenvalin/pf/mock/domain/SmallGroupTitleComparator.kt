package ru.fenvalin.pf.mock.domain

/** При равной сумме — по названию группы. */
internal val smallGroupsOrder: Comparator<AnalyticsEngine.SmallGroup> =
    smallGroupsByTotal.thenBy { it.title }
