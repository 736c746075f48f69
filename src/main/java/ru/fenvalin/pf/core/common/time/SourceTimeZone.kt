package ru.fenvalin.pf.core.common.time

import java.time.DateTimeException
import java.time.ZoneId
import ru.fenvalin.pf.core.common.error.AppError

/** The time zone in which a response counts its days, as the server names it. */
public object SourceTimeZone {
    /**
     * The zone named by the IANA id [id]. A missing id, or one that this device's zone database
     * doesn't know, raises [AppError.Api] with code
     * LOCAL_TIME_ZONE_UNSUPPORTED.
     */
    public fun require(id: String?): ZoneId {
        if (id.isNullOrBlank()) throw unsupported()
        return try {
            ZoneId.of(id)
        } catch (e: DateTimeException) {
            throw unsupported()
        }
    }

    private fun unsupported() = AppError.Api("LOCAL_TIME_ZONE_UNSUPPORTED", 200)
}
