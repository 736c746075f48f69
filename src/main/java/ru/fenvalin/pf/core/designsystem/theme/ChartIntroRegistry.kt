package ru.fenvalin.pf.core.designsystem.theme

import java.util.concurrent.ConcurrentHashMap

/**
 * Once the intro animation runs it doesn't retrigger on re-entering
 * the same tab. Registry is process-wide (survives recompositions and tab
 * switches).
 */
object ChartIntroRegistry {

    /**
     * Concurrent set: add is atomic, so two callers racing on one chartId never both get true.
     */
    private val played = ConcurrentHashMap.newKeySet<String>()

    /** Returns true only the first time per chartId, false afterwards. */
    fun claimIntro(chartId: String): Boolean = played.add(chartId)

    fun hasPlayed(chartId: String): Boolean = played.contains(chartId)

    fun reset() = played.clear()
}
