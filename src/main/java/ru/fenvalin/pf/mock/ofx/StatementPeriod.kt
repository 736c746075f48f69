/*
 * Immutable pair of offset-aware timestamps bounding a statement period.
 */
package ru.fenvalin.pf.mock.ofx

import java.time.OffsetDateTime

data class StatementPeriod(
    val from: OffsetDateTime,
    val to: OffsetDateTime,
)
