package ru.fenvalin.pf.mock.domain

/** При равной сумме — по названию. */
internal val regularPaymentsOrder: Comparator<RegularPayment> =
    regularPaymentsByMonthly.thenBy { it.title }
