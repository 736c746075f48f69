package ru.fenvalin.pf.mock.domain

/** Сначала самые крупные ежемесячные платежи. */
internal val regularPaymentsByMonthly: Comparator<RegularPayment> =
    compareByDescending<RegularPayment> { it.monthlyAmount.minor }
