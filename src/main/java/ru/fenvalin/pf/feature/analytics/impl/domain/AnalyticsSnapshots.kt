/*
 * Caches analytics snapshots per parameter set and decides whether a fresh response can be shown
 * or the last ready snapshot must be served instead. display and apply both raise requiredVersion,
 * so later responses with an older calculation are held back. Mutation ids move through
 * unknownOutcome, allowReadsDespiteUnknownOutcomes and resolved, and any unallowed id makes every
 * response count as waiting. resetOwner wipes all state, while clear drops only snapshots.
 */
package ru.fenvalin.pf.feature.analytics.impl.domain

import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsBlockUpdate
import ru.fenvalin.pf.core.api.model.AnalyticsIntegrity
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.common.error.AppError

internal class AnalyticsSnapshots {
    var requiredVersion = 0
        private set
    private val ready = linkedMapOf<AnalyticsParams, Analytics>()
    private val uncertainMutations = linkedSetOf<String>()
    private val readableUnknownMutations = linkedSetOf<String>()

    val hasUnresolvedMutation: Boolean get() = uncertainMutations.isNotEmpty()

    // True while some mutation with an unknown outcome has not been explicitly allowed for reads.
    val freezesUnknownReads: Boolean get() = uncertainMutations.any { it !in readableUnknownMutations }

    /**
     * Requires a non-null calculation; with requiredVersion 5, a response at calcVersion 4 keeps
     * waiting even when it is not recalculating.
     */
    fun isWaiting(response: Analytics): Boolean {
        val calculation = response.calculation!!
        return calculation.recalculating || calculation.calcVersion < requiredVersion || freezesUnknownReads
    }

    fun unknownOutcome(id: String) {
        uncertainMutations += id
        // Dropping the id from the readable set means a repeated unknown outcome freezes reads
        // again, even if it was allowed before.
        readableUnknownMutations -= id
    }

    fun resolved(id: String) {
        uncertainMutations -= id
        readableUnknownMutations -= id
    }

    fun allowReadsDespiteUnknownOutcomes() {
        readableUnknownMutations += uncertainMutations
    }

    @Throws(AppError.Server::class)
    fun display(response: Analytics, requested: AnalyticsParams?): Analytics? {
        AnalyticsIntegrity.requireValid(response)
        // When waiting, the snapshot for this key is served, which is null if none is cached.
        val key = response.params ?: requested
        if (isWaiting(response)) return ready[key]
        requiredVersion = maxOf(requiredVersion, response.calculation!!.calcVersion)
        // A response without data drops every cached snapshot.
        if (!response.hasData) {
            ready.clear()
        } else {
            if (ready.values.any { it.timeZone != response.timeZone }) ready.clear()
            val actual = response.params!!
            // Removing before inserting moves the key to the newest position in the linked map's
            // order.
            ready.remove(actual)
            ready[actual] = response
            // Evict the oldest snapshot once the cache grows past its limit.
            if (ready.size > MAX_SNAPSHOTS) ready.remove(ready.keys.first())
        }
        return response
    }

    @Throws(AppError.Server::class)
    fun apply(update: AnalyticsBlockUpdate): Analytics? {
        AnalyticsIntegrity.requireValid(update)
        requiredVersion = maxOf(requiredVersion, update.requiredCalcVersion)
        // Returns null when no snapshot is cached, the time zone or currency differs, or an update
        // block id is missing; for example, cached ids a and b with an update for c.
        val old = ready[update.params] ?: return null
        if (old.timeZone != update.timeZone || old.currency != update.currency) return null
        val replacements = update.blocks.associateBy { it.id }
        if (!old.blocks.map { it.id }.containsAll(replacements.keys)) return null
        return old.copy(blocks = old.blocks.map { replacements[it.id] ?: it })
            .also { ready[update.params] = it }
    }

    fun clear() = ready.clear()

    fun resetOwner() {
        ready.clear()
        requiredVersion = 0
        uncertainMutations.clear()
        readableUnknownMutations.clear()
    }

    private companion object {
        const val MAX_SNAPSHOTS = 32
    }
}
