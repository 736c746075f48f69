package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ServerDeadline

/**
 * Состояние переоткрытия SSE-подписки: пауза после рейт-лимита и
 * однократное восстановление после блокирующей ошибки.
 */
internal class SseReopenState {
    var reopening = false
        internal set
    internal var retryPauseStartedMillis: Long? = null
    internal var retryPauseMillis = 0L
    internal var retryPauseError: AppError.RateLimited? = null
    internal var blockedError: AppError? = null
    internal var recoveryDeadline: ServerDeadline? = null
    internal var recoveryConsumed = false

    /** Разрешает восстановление для текущей блокирующей ошибки, пока оно не израсходовано;
     * запоминает первый дедлайн. */
    internal fun authorizeRecoveryOnce(error: AppError, after: ServerDeadline): Boolean {
        // The check is by identity. Recovery is allowed only for the exact instance stored in
        // blockedError, and only while it is unconsumed.
        if (blockedError !== error || recoveryConsumed) return false
        // The first deadline is kept, and later calls for the same error do not move it.
        if (recoveryDeadline === null) recoveryDeadline = after
        return true
    }

    /**
     * Only the pause is cleared here. blockedError and the recovery fields stay as they are.
     */
    internal fun clearRetryPause() {
        retryPauseError = null
        retryPauseStartedMillis = null
        retryPauseMillis = 0L
    }
}
