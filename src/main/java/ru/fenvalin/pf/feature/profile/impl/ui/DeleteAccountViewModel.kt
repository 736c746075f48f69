/*
 * Drives the account-deletion dialog: open shows it, delete sends one request at a time, and
 * success resets the state and ends the session. A failure is recorded in the retry gate and shows
 * a fixed message with the error's presentation. The gate's readiness is both mirrored into state
 * and checked by delete before each attempt.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.api.SessionRepository

/** Диалог удаления: [dialog] — открыт, [deleting] — запрос идёт, [error] — текст неудачи. */
data class DeleteUiState(
    val dialog: Boolean = false,
    val deleting: Boolean = false,
    val error: String? = null,
    val errorPresentation: ErrorPresentation? = null,
    val retryReady: Boolean = true,
)

/** Удаление аккаунта; после удаления сессия завершается с причиной [SessionRepository.ACCOUNT_DELETED]. */
@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    private val profileApi: ProfileApi,
    private val session: SessionRepository,
    tracker: Tracker,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    private val _state = MutableStateFlow(DeleteUiState())
    val state: StateFlow<DeleteUiState> = _state.asStateFlow()
    private val retryGate = RequestRetryGate(elapsedClock)

    init {
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
    }

    /** A new request to delete: a refusal of the last attempt no longer blocks, a wait still does. */
    fun open() {
        retryGate.clearOriginalRefusal()
        _state.update { it.copy(dialog = true) }
    }

    /** Закрыть можно, пока запрос не идёт; ошибка прошлой попытки стирается. */
    fun dismiss() = _state.update { if (it.deleting) it else DeleteUiState(retryReady = it.retryReady) }

    fun delete() {
        // Ignores repeated taps while a request runs, and ignores attempts while the retry gate
        // says to wait.
        if (_state.value.deleting || !retryGate.isReady()) return
        _state.update { it.copy(deleting = true) }
        viewModelScope.launch {
            try {
                profileApi.deleteAccount()
                // The state is reset before signing out, so the dialog closes and no old error
                // remains.
                _state.update { DeleteUiState() }
                session.signOut(SessionRepository.ACCOUNT_DELETED)
            } catch (e: AppError) {
                // The failure is recorded so the gate can block the next attempt for as long as
                // the error requires.
                retryGate.record(e)
                _state.update {
                    // The dialog stays open with deleting set back to false, so the user can try
                    // again once the gate allows it.
                    it.copy(deleting = false, error = "Не получилось удалить аккаунт. Попробуйте ещё раз.", errorPresentation = e.presentation)
                }
            }
        }
    }
}
