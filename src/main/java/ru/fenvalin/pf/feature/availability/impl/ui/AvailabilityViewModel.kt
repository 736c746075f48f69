/*
 * Drives the maintenance screen. Each new value of `gate.state` first disables the check. During
 * maintenance it then waits until the retry moment, enables the "check now" action and runs one
 * check automatically. `checkNow` probes the service by reading the consent document without
 * signing in; a response reopens the gate for the maintenance seen when the check started.
 */
package ru.fenvalin.pf.feature.availability.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock

/**
 * Техработы: с наступлением срока повтора [canCheck] включает «Проверить сейчас» и проверка
 * запускается сама. Проверка — чтение документа согласия без входа; ответ открывает [gate],
 * новый отказ сервер снова записывает в [gate].
 */
@HiltViewModel
class AvailabilityViewModel @Inject constructor(
    val gate: ServiceGate,
    private val auth: AuthApi,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    private val _checking = MutableStateFlow(false)
    val checking: StateFlow<Boolean> = _checking.asStateFlow()
    private val _canCheck = MutableStateFlow(false)
    val canCheck: StateFlow<Boolean> = _canCheck.asStateFlow()

    init {
        viewModelScope.launch {
            // `collectLatest` cancels a running delay when the state changes, so only the newest
            // maintenance's wait can enable the check.
            gate.state.collectLatest { state ->
                _canCheck.value = false
                if (state !is ServiceGate.State.Maintenance) return@collectLatest
                // The elapsed-clock deadline is used when present; otherwise the wait is the
                // wall-clock gap to `retryAt`. For example, a `retryAt` 30 s ahead gives
                // `delay(30000)`, while a time already past makes `delay` return at once.
                delay(state.deadline?.remainingMillis(elapsedClock) ?: Duration.between(clock.now(), state.retryAt).toMillis())
                _canCheck.value = true
                checkNow()
            }
        }
    }

    fun checkNow() {
        // The captured maintenance value is the one passed to `reopen`, even if the gate's state
        // changes while the request runs.
        val maintenance = gate.maintenance ?: return
        // A tap before the wait ends, or during a running check, is ignored.
        if (!_canCheck.value || _checking.value) return
        _checking.value = true
        viewModelScope.launch {
            try {
                auth.getConsentDocument(ConsentType.PERSONAL_DATA)
                gate.reopen(maintenance)
            } catch (_: AppError) {
                // Техработы продолжаются или сети нет: экран остаётся, проверку можно повторить.
            } finally {
                // Only `AppError` is caught above; `checking` is reset in every outcome, so the
                // action can be retried.
                _checking.value = false
            }
        }
    }
}
