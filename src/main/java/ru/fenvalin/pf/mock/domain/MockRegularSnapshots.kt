/*
 * Keeps the regular-payments card from the first read of each params value, so later reads return
 * it unchanged while owner, time zone and applied version stay the same.
 */
package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.AnalyticsParams

class MockRegularSnapshots {
    private var context: Triple<String, String, Int>? = null
    private val metrics = linkedMapOf<AnalyticsParams, RegularPaymentsCard>()

    fun forRead(snapshot: AnalyticsSnapshot, owner: String, appliedVersion: Int): AnalyticsSnapshot {
        if (!snapshot.hasData) { clear(); return snapshot }
        val next = Triple(owner, snapshot.timeZone, appliedVersion)
        if (context != next) { clear(); context = next }
        val params = snapshot.params ?: return snapshot
        val insights = snapshot.insights ?: return snapshot
        val regular = metrics[params] ?: insights.regularPayments.also {
            metrics[params] = it
            // At most 32 params are kept, and the oldest inserted entry is dropped first.
            if (metrics.size > 32) metrics.remove(metrics.keys.first())
        }
        return snapshot.copy(insights = insights.copy(regularPayments = regular))
    }

    fun clear() {
        metrics.clear()
        context = null
    }
}
