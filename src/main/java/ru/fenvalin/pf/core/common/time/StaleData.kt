package ru.fenvalin.pf.core.common.time

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/** The notice shown over a report whose statement data is out of date. */
public object StaleData {
    /**
     * Null unless [stale]. Names the last day with data, from [dataTo] (exclusive) or else from
     * [lastOperationAt], counted in [zone].
     */
    public fun banner(
        stale: Boolean,
        dataTo: OffsetDateTime?,
        lastOperationAt: OffsetDateTime?,
        zone: ZoneId,
        today: LocalDate,
    ): String? {
        if (!stale) return null
        val last = dataTo?.minusNanos(1) ?: lastOperationAt
            ?: return "Данные устарели — загрузите свежую выписку"
        val day = last.atZoneSameInstant(zone).toLocalDate()
        return "Данные по ${RussianDates.day(day, today.year)} — загрузите свежую выписку"
    }
}
