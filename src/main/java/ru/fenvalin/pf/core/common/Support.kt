package ru.fenvalin.pf.core.common

/**
 * Contact details shown to users.
 */
object Support {
    /**
     * This compile-time constant is inlined at use sites, so changing it means rebuilding those
     * callers.
     */
    const val EMAIL = "support@mail.example"
}
