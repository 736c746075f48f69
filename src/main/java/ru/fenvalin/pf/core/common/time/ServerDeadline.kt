package ru.fenvalin.pf.core.common.time

/**
 * A deadline [ttlMillis] after the elapsed-clock reading [anchor] at which a response arrived.
 * Measured on the monotonic [ElapsedClock], so changes of the wall clock do not move it.
 */
public data class ServerDeadline(
    val anchor: Long,
    val ttlMillis: Long,
) {
    /**
     * Milliseconds left on [clock], 0 once the deadline is reached. Null when the clock reads
     * before [anchor]: such a reading comes from another clock (or a reboot) and can't be compared.
     */
    public fun remainingMillis(clock: ElapsedClock): Long? {
        val now = clock.nowMillis()
        if (now < anchor) return null
        val end = if (ttlMillis > Long.MAX_VALUE - anchor) Long.MAX_VALUE else anchor + ttlMillis
        return (end - now).coerceAtLeast(0L)
    }
}
