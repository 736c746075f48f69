package ru.fenvalin.pf.core.api

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformWhile
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ServerDeadline

/**
 * SSE-подписка, которая переоткрывается: поток из [open] отдаёт события, пока не придёт
 * событие, для которого [terminal] истинно. Поток, закрывшийся без него, открывается заново
 * после паузы [SseBackoff] (если [reopenAfterEnd]); без [reopenAfterEnd] подписка на этом
 * заканчивается.
 *
 * Ошибка [AppError] доходит до подписчика, а [reopenState] её запоминает для следующей подписки:
 * после [AppError.RateLimited] следующая подписка сначала выжидает паузу (ожидание сервера плюс
 * jitter), а для ошибки, которой [recoverableControl] даёт дедлайн, следующая подписка один раз
 * дожидается этого дедлайна и только потом открывает поток.
 */
internal fun <T> reopeningStream(
    terminal: (T) -> Boolean,
    reopenAfterEnd: Boolean = true,
    reopenState: SseReopenState = SseReopenState(),
    clock: ElapsedClock,
    recoverableControl: (AppError) -> ServerDeadline? = { null },
    open: () -> Flow<T>,
): Flow<T> = flow {
    val backoff = SseBackoff()
    reopenState.awaitPauses(clock)
    while (true) {
        val openedAt = clock.nowMillis()
        var finished = false
        try {
            emitAll(
                open().transformWhile { event ->
                    emit(event)
                    // An event means the stream works again: a spent recovery is forgotten.
                    reopenState.blockedError = null
                    reopenState.recoveryDeadline = null
                    reopenState.recoveryConsumed = false
                    finished = terminal(event)
                    !finished
                },
            )
        } catch (e: AppError) {
            reopenState.record(e, backoff, clock, recoverableControl)
            throw e
        }
        if (finished || !reopenAfterEnd) return@flow
        // A connection that stayed up long enough counts as healthy and restarts the backoff.
        if (clock.nowMillis() - openedAt >= SseBackoff.HEALTHY_MS) backoff.reset()
        reopenState.wait(backoff.afterDrop())
    }
}

private fun SseReopenState.record(
    error: AppError,
    backoff: SseBackoff,
    clock: ElapsedClock,
    recoverableControl: (AppError) -> ServerDeadline?,
) {
    if (error is AppError.RateLimited) {
        val serverWait = error.response?.timing
            ?.deadline(error.retryAfterSeconds, error.retryAt?.toInstant())
            ?.remainingMillis(clock)
            ?: error.retryAfterSeconds?.let { it.coerceAtMost(Long.MAX_VALUE / 1_000L) * 1_000L }
            ?: 0L
        retryPauseError = error
        retryPauseStartedMillis = clock.nowMillis()
        retryPauseMillis = backoff.afterRateLimit(serverWait)
        return
    }
    val deadline = recoverableControl(error) ?: return
    // The first blocking error is the one whose recovery may be spent; a later one while it is
    // still set gets none.
    if (blockedError == null) blockedError = error
    authorizeRecoveryOnce(error, deadline)
}

/** Waits out what the previous subscription left: a rate-limit pause, then an authorized recovery. */
private suspend fun SseReopenState.awaitPauses(clock: ElapsedClock) {
    retryPauseStartedMillis?.let { started ->
        // Cancelled mid-wait, the pause stays recorded and the next subscription waits the rest.
        wait(retryPauseMillis - (clock.nowMillis() - started))
        clearRetryPause()
    }
    val deadline = recoveryDeadline
    if (blockedError != null && deadline != null && !recoveryConsumed) {
        wait(deadline.remainingMillis(clock) ?: 0L)
        recoveryConsumed = true
    }
}

private suspend fun SseReopenState.wait(millis: Long) {
    if (millis <= 0L) return
    reopening = true
    try {
        delay(millis)
    } finally {
        reopening = false
    }
}
