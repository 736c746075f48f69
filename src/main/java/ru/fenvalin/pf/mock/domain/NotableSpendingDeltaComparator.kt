package ru.fenvalin.pf.mock.domain

/** Сначала траты с наибольшим превышением над типичной суммой. */
internal val notableSpendingByDelta: Comparator<NotableSpendingItem> =
    compareByDescending<NotableSpendingItem> { it.amount.minor - it.typicalAmount.minor }
