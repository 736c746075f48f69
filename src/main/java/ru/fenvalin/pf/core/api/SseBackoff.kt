package ru.fenvalin.pf.core.api

import kotlin.random.Random

/**
 * Backoff переподключений SSE-подписки: база растёт вдвое от [BASE_MS]
 * до [MAX_MS], задержка берётся с джиттером.
 */
internal class SseBackoff(private val random: Random = Random.Default) {
    var baseMs = BASE_MS
        private set
    fun afterDrop(): Long {
        // The delay is uniform in [base/2, base]. For example, base 1000 gives 500..1000 ms, and
        // the base then becomes 2000.
        val delay = random.nextLong(baseMs / 2, baseMs + 1)
        grow()
        return delay
    }
    /** Ожидание, запрошенное сервером, не уменьшается: к нему добавляется
     * неотрицательный jitter. База при этом тоже растёт. */
    fun afterRateLimit(waitMs: Long): Long {
        val currentBase = baseMs
        grow()
        // Jitter uses the base from before growth. For example, base 4000 gives 0..2000 ms on top
        // of the server wait.
        val jitter = random.nextLong(0, currentBase / 2 + 1)
        return waitMs.coerceAtLeast(0L).let { wait ->
            if (wait <= Long.MAX_VALUE - jitter) wait + jitter else Long.MAX_VALUE
        }
    }
    fun reset() {
        baseMs = BASE_MS
    }
    private fun grow() {
        // The base goes 1000, 2000, 4000, 8000, 16000, then 30000, because 32000 is clipped to
        // MAX_MS.
        baseMs = (baseMs * 2).coerceAtMost(MAX_MS)
    }
    companion object {
        const val BASE_MS = 1_000L
        const val MAX_MS = 30_000L
        const val HEALTHY_MS = 30_000L
    }
}
