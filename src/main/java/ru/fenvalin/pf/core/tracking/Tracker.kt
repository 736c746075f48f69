package ru.fenvalin.pf.core.tracking

/**
 * setUserId accepts null, and params default to an empty map.
 */
interface Tracker {
    /** Records [event]. */
    fun track(event: Event, params: Map<String, String> = emptyMap())

    /** Sets the user id attached to later events. */
    fun setUserId(userId: String?)
}
