package ru.fenvalin.pf.core.common.time

import java.time.DateTimeException
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the report/statistics zone.
 *
 * Report/statistics period borders and day-bucketing read [current] rather than the device
 * zone directly. The effective zone is the active profile's zone when set, else the device zone.
 *
 * Pure domain. The device zone is supplied by a lambda so this stays JVM-testable
 * (no `android.*` reach).
 */
public class ReportZone(
    private val device: () -> ZoneId = { ZoneId.systemDefault() },
) {
    // Null means no profile zone. [current] then asks the device lambda on every read.
    private val profileZone = MutableStateFlow<ZoneId?>(null)

    /** The raw profile zone (observable); `null` → the device zone applies. */
    public val profile: StateFlow<ZoneId?> = profileZone

    /**
     * The effective zone a report period is bucketed in. Computed on each read, so switching
     * the profile zone is seen by the next read.
     */
    public val current: ZoneId get() = profileZone.value ?: device()

    /**
     * Adopt the active profile's zone id. A bad id is reported, not thrown, and leaves the
     * zone untouched. Returns whether the id was a valid zone.
     */
    public fun set(id: String): Boolean =
        try {
            // ZoneId.of throws before the assignment, so a bad or unknown id leaves the previous
            // zone in place.
            profileZone.value = ZoneId.of(id)
            true
        } catch (_: DateTimeException) {
            false
        }

    /** Clear the profile zone (the device zone applies). */
    public fun clear() {
        // Later reads of [current] follow the device zone again.
        profileZone.value = null
    }
}
