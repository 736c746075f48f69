package ru.fenvalin.pf.core.common.availability

import java.time.OffsetDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorResponseInfo
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ResponseTiming
import ru.fenvalin.pf.core.common.time.ServerDeadline

/**
 * Сквозной признак «сервис недоступен»: [state] не [State.Open], пока действует
 * требование обновления или обслуживание.
 *
 * Приоритет [state]: серверное и config-обновление важнее обслуживания.
 */
class ServiceGate(
    /**
     * Монотонные часы: дают момент получения, если в ответе нет серверного
     * тайминга. Может быть null.
     */
    private val elapsedClock: ElapsedClock? = null,
) {

    sealed interface State {
        /** Всё доступно (дефолт). */
        data object Open : State

        /**
         * Требуется обновление. [fromServer] отличает серверный источник от
         * config-источника. [presentation] — баннер серверной причины; для config —
         * пустой.
         */
        data class UpdateRequired(
            val fromServer: Boolean = true,
            val presentation: ErrorPresentation = ErrorPresentation(),
        ) : State

        /**
         * Обслуживание. [until] — окончание работ, если сервер его сообщил (иначе
         * null); [retryAt] — когда повторить попытку; [deadline] — дедлайн по
         * таймингу ответа; [presentation] — представление ошибки.
         */
        data class Maintenance(
            val until: OffsetDateTime?,
            val retryAt: OffsetDateTime,
            val deadline: ServerDeadline? = null,
            val presentation: ErrorPresentation = ErrorPresentation(),
        ) : State
    }

    /**
     * Guards reasons and maintenanceEnded together, so both are changed as one step.
     */
    private val lock = Any()

    // все причины недоступности живут в Reasons; state выводится из них
    private data class Reasons(
        val serverUpdate: Boolean = false,
        val updatePresentation: ErrorPresentation = ErrorPresentation(),
        val configUpdate: Boolean = false,
        val maintenance: State.Maintenance? = null,
    ) {
        val state: State
            get() = when {
                // серверное обновление — с серверным баннером; config-версия —
                // без presentation
                serverUpdate -> State.UpdateRequired(fromServer = true, presentation = updatePresentation)
                // The server update wins over the config update. Maintenance stays stored in
                // reasons but is hidden until both update flags are false.
                configUpdate -> State.UpdateRequired(fromServer = false)
                else -> maintenance ?: State.Open
            }
    }

    private var reasons = Reasons()

    /** Актуальное обслуживание (или null). */
    val maintenance: State.Maintenance?
        get() = synchronized(lock) { reasons.maintenance }

    private val _state = MutableStateFlow<State>(State.Open)
    val state: StateFlow<State> = _state.asStateFlow()

    // счётчик переоткрытий: растёт только когда после окончившегося обслуживания
    // состояние стало Open; прочие изменения reasons его не трогают
    private val _reopened = MutableStateFlow(0)
    val reopened: StateFlow<Int> = _reopened.asStateFlow()

    // флаг «было обслуживание и оно закончилось»; гасится, когда состояние
    // снова стало Open
    private var maintenanceEnded = false

    private fun change(block: (Reasons) -> Reasons) {
        val reopened = synchronized(lock) {
            val before = reasons
            reasons = block(before)
            // "кончились проблемы" = ушло обслуживание (!= null → null)
            if (before.maintenance != null && reasons.maintenance == null) maintenanceEnded = true
            // The state is written under the lock, so emissions follow the same order as changes
            // to reasons.
            _state.value = reasons.state
            // только при переходе в Open после окончившегося обслуживания, а не по
            // каждому изменению reasons
            (_state.value is State.Open && maintenanceEnded).also {
                if (it) maintenanceEnded = false
            }
        }
        // The counter is raised outside the lock. The flag that decides it is read and cleared
        // inside the lock, so each ended maintenance adds at most one increment.
        if (reopened) _reopened.update { it + 1 }
    }

    /** Серверное требование обновления с баннером [presentation]. */
    fun updateRequired(presentation: ErrorPresentation = ErrorPresentation()) = change {
        // Each call replaces the banner, so the latest server presentation is shown.
        it.copy(serverUpdate = true, updatePresentation = presentation)
    }

    /** Конфигурация отклонила версию: UpdateRequired без серверного баннера. */
    fun updateRequiredByConfig() = change { it.copy(configUpdate = true) }

    /** Версия разрешена конфигурацией — снять только config-причину;
     *  серверное обновление остаётся. */
    fun configAllowsVersion() = change { it.copy(configUpdate = false) }

    /**
     * Перевод на обслуживание. [until] — окончание работ, если сервер его сообщил;
     * [retryAfterSeconds] — через сколько повторить попытку. Если сервер не прислал —
     * [DEFAULT_RETRY_SECONDS], не меньше [MIN_RETRY_SECONDS].
     */
    fun maintenance(
        until: OffsetDateTime?,
        retryAfterSeconds: Int?,
        now: OffsetDateTime,
        response: ErrorResponseInfo? = null,
    ) = change {
        // A missing value becomes 60, and 5 becomes 15. For example, now plus 15 seconds gives
        // retryAt.
        val seconds = (retryAfterSeconds ?: DEFAULT_RETRY_SECONDS)
            .coerceAtLeast(MIN_RETRY_SECONDS).toLong()
        // серверный тайминг; без него — текущий момент монотонных часов
        val timing = response?.timing?.takeIf { t -> t.receivedElapsedMillis != null }
            ?: ResponseTiming(receivedElapsedMillis = elapsedClock?.nowMillis())
        it.copy(
            maintenance = State.Maintenance(
                until = until,
                retryAt = now.plusSeconds(seconds),
                deadline = timing.deadline(seconds),
                presentation = response?.presentation ?: ErrorPresentation(),
            ),
        )
    }

    /**
     * Снять обслуживание. [expected] — guard: снимается только это обслуживание,
     * другое остаётся. null — без guard.
     */
    fun reopen(expected: State.Maintenance? = null) = change {
        val current = it.maintenance
        // This is data-class equality. A caller holding an older Maintenance cannot clear one set
        // later, for example one with a different retryAt.
        if (current != null && (expected == null || current == expected)) {
            it.copy(maintenance = null)
        } else {
            it
        }
    }

    companion object {
        /** Defaults for the retry timing when the server does not provide one. */
        const val DEFAULT_RETRY_SECONDS = 60
        const val MIN_RETRY_SECONDS = 15

        /**
         * Recovery deadline for a maintenance error. Responses from non-request
         * contexts yield null; without server timing the receipt instant is taken
         * from [clock].
         */
        fun recoveryDeadline(error: AppError, clock: ElapsedClock): ServerDeadline? {
            val maintenance = error as? AppError.Maintenance ?: return null
            val response = maintenance.response
            // A null response is treated like a request context. Only an explicit non-REQUEST
            // context yields null.
            if (response != null && response.context != ErrorContext.REQUEST) return null
            val seconds = (
                maintenance.retryAfterSeconds ?: DEFAULT_RETRY_SECONDS
            ).coerceAtLeast(MIN_RETRY_SECONDS).toLong()
            val timing = response?.timing?.takeIf { it.receivedElapsedMillis != null }
                ?: ResponseTiming(receivedElapsedMillis = clock.nowMillis())
            val deadline = timing.deadline(seconds)
            // A deadline is returned only when it can report remaining time on this clock.
            return deadline?.takeIf { it.remainingMillis(clock) != null }
        }
    }
}
