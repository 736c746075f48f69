package ru.fenvalin.pf.mock.domain

/** При равном превышении — по названию категории. */
internal val notableSpendingOrder: Comparator<NotableSpendingItem> =
    notableSpendingByDelta.thenBy { it.categoryName }
