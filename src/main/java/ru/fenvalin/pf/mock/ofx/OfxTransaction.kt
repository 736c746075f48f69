/*
 * Immutable record of one statement transaction: a Long amount in minor units, with the debit
 * direction held in a separate flag.
 */
package ru.fenvalin.pf.mock.ofx

import java.time.OffsetDateTime

data class OfxTransaction(
    val accountId: String,
    val fitId: String,
    val isDebit: Boolean,
    val postedAt: OffsetDateTime,
    val amountMinor: Long,
    val name: String,
    val memo: String,
    val currency: String,
    val lineNumber: Int,
)
