package ru.fenvalin.pf.core.common.time

/**
 * One replay window anchored at the monotonic instant when a mutating I/O round started.
 *
 * The window is open while the elapsed time since [startedElapsedMillis] is non-negative and
 * below a positive [validForMillis].
 */
public data class RequestReplayWindow(
    val startedElapsedMillis: Long,
    val validForMillis: Long,
) {
    /**
     * Start 1000 with validity 500 is open for clock readings 1000..1499. A reading before the
     * start, or a non-positive validity, is never open.
     */
    public fun isOpen(clock: ElapsedClock): Boolean =
        (clock.nowMillis() - startedElapsedMillis).let { elapsed ->
            validForMillis > 0L && elapsed >= 0L && elapsed < validForMillis
        }
}
