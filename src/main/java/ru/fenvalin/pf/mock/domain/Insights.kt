/*
 * Holds the four insight cards together as one data-class value.
 */
package ru.fenvalin.pf.mock.domain

data class Insights(
    val regularPayments: RegularPaymentsCard,
    val notableSpending: NotableSpendingCard,
    val bankFees: BankFeesCard,
    val smallFrequent: SmallFrequentCard,
)
