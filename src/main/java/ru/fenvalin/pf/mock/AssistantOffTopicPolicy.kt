/*
 * Counts off-topic answers in a sliding time window and reports when the count will fall below the
 * limit again. Each answer id is recorded once by terminal, a charged answer wipes the off-topic
 * record, and retryAt drops expired entries before it decides.
 */
package ru.fenvalin.pf.mock

import java.time.OffsetDateTime

class AssistantOffTopicPolicy(
    private val limit: Int = 5,
    private val windowSeconds: Long = 7L * 24 * 60 * 60
) {
    init {
        require(limit > 0 && windowSeconds > 0)
    }

    private val completed = mutableSetOf<String>()

    private val offTopic = linkedMapOf<String, OffsetDateTime>()

    fun terminal(
        id: String,
        at: OffsetDateTime,
        isOffTopic: Boolean = false,
        charged: Boolean = false
    ): Boolean {
        require(!isOffTopic || !charged)
        // A second terminal call for the same id returns false and changes nothing.
        if (!completed.add(id)) return false
        if (charged) offTopic.clear()
        if (isOffTopic) offTopic[id] = at
        return true
    }

    fun retryAt(now: OffsetDateTime): OffsetDateTime? {
        offTopic.entries
            .removeAll { (_, at) ->
                !at.plusSeconds(windowSeconds).isAfter(
                    now
                )
            }
        if (offTopic.size < limit) return null
        val oldest = offTopic.values
            .sortedWith(compareBy({ it.toEpochSecond() }, { it.nano }))
        // With limit 5 and six live entries, index 1 is picked: once it and the older entry
        // expire, four remain, which is below the limit.
        return oldest[oldest.size - limit].plusSeconds(windowSeconds)
    }

    fun clear() {
        completed.clear()
        offTopic.clear()
    }
}
