package ru.fenvalin.pf.mock.ofx

import java.time.OffsetDateTime

/**
 * A line the parser could not turn into a transaction, kept together with the [reason] it
 * could not be read.
 *
 * [date] is null when the line carried no readable date.
*/
data class UnreadLine(
    val lineNumber: Int,
    val date: OffsetDateTime?,
    val reason: String,
    val accountId: String? = null,
    val fitId: String? = null,
)
