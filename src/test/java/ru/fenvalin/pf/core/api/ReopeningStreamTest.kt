/*
 * Tests reopeningStream with a clock read from the test scheduler's virtual time. The stream
 * reopens its source each time the source completes, until an element matches the terminal
 * predicate. A rate-limit failure recorded in a shared SseReopenState delays the next subscription
 * that uses the same state.
 */
package ru.fenvalin.pf.core.api

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ElapsedClock

@OptIn(ExperimentalCoroutinesApi::class)
class ReopeningStreamTest {
    @Test fun reopensAfterADropUntilTheTerminalEvent() = runTest {
        val clock = ElapsedClock { testScheduler.currentTime }
        var opened = 0
        // Opens 1 and 2 each emit one value and complete, so the stream reopens. The third emits 3
        // and then 0, which is terminal, so 9 is never delivered.
        val events = reopeningStream<Int>({ it == 0 }, clock = clock) {
            opened++
            if (opened < 3) flowOf(opened) else flowOf(3, 0, 9)
        }.toList()
        assertEquals(listOf(1, 2, 3, 0), events)
        // Without reopening the first drop ends the subscription.
        assertEquals(listOf(1), reopeningStream<Int>({ false }, false, clock = clock) { flowOf(1) }.toList())
    }

    @Test fun nextSubscriptionWaitsOutTheRateLimitPause() = runTest {
        val clock = ElapsedClock { testScheduler.currentTime }
        val state = SseReopenState()
        val limited = AppError.RateLimited(retryAfterSeconds = 5)
        // The RateLimited error reaches the collector as the same instance, while state keeps its
        // 5-second pause.
        val failed = runCatching {
            reopeningStream<Int>({ true }, reopenState = state, clock = clock) { flow { throw limited } }.toList()
        }.exceptionOrNull()
        assertSame(limited, failed)
        val startedAt = testScheduler.currentTime
        assertEquals(listOf(7), reopeningStream<Int>({ true }, reopenState = state, clock = clock) { flowOf(7) }.toList())
        // 5 seconds is 5_000 ms of virtual time, which runTest skips instead of waiting.
        assertTrue(testScheduler.currentTime - startedAt >= 5_000)
    }
}
