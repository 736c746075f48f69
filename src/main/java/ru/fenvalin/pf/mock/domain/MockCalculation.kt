/*
 * Records version numbers from dismiss and mark, applies them in calculateNow, and reports through
 * state() the applied version and whether a recorded version is newer.
 */
package ru.fenvalin.pf.mock.domain

import kotlin.math.max

import ru.fenvalin.pf.core.api.model.AnalyticsCalculation

class MockCalculation {
    private var applied = 0
    private var current = 0
    private var marker = 0
    private val assignments = mutableMapOf<String, Int>()

    var pending: Boolean = false; private set

    fun dismiss(id: String): Int {
        // A repeated id keeps its first number, and only a new id sets pending; with current 0,
        // dismiss("a") returns 1, so state() gives (0, true) until calculateNow runs.
        val number = assignments.getOrPut(id) {
            check(current <= Int.MAX_VALUE - 3)
            pending = true
            current + 1
        }
        marker = max(marker, number)
        return number
    }

    fun restore(id: String) { assignments.remove(id); pending = true }
    fun mark(version: Int) { require(version > 0); marker = max(marker, version) }

    fun calculateNow() {
        check(current <= Int.MAX_VALUE - 3)
        // Each run steps by 3, so any number handed out before it (current + 1) never exceeds the
        // new applied value.
        current += 3
        applied = current
        pending = false
    }

    fun state() = AnalyticsCalculation(applied, marker > applied)

    fun clear() {
        current = 0; applied = 0; marker = 0
        assignments.clear()
        pending = false
    }
}
