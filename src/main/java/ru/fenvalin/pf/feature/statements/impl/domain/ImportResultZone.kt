/*
 * Returns a copy of an ImportResult with its operation and coverage timestamps moved to the
 * result's own time zone, so later formatting sees the user's local days. The instants stay the
 * same and only the offsets change. An unusable zone fails in SourceTimeZone.require before any
 * copying.
 */
package ru.fenvalin.pf.feature.statements.impl.domain

import java.time.OffsetDateTime
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.SourceTimeZone

fun ImportResult.inSourceZone(): ImportResult {
    val zone = SourceTimeZone.require(timeZone)
    // For example, 21:00Z becomes 00:00+03:00 on the next day in a +3 zone.
    fun OffsetDateTime.toUser(): OffsetDateTime = atZoneSameInstant(zone).toOffsetDateTime()
    fun DateRange.inZone(): DateRange = DateRange(from.toUser(), to.toUser())
    return copy(
        firstOperationAt = firstOperationAt?.toUser(),
        lastOperationAt = lastOperationAt?.toUser(),
        coverage = coverage.copy(
            incompleteMonths = coverage.incompleteMonths.map { month ->
                month.copy(
                    range = month.range.inZone(),
                    dataFrom = month.dataFrom.toUser(),
                    dataTo = month.dataTo.toUser(),
                    gaps = month.gaps.map { it.inZone() },
                )
            },
        ),
    )
}
