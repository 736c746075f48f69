/*
 * Sends the registration for a verified number and starts the session on success. The initial
 * state is taken from `SignInFlow`: the phone, the consent document, and an expired flag that is
 * set when no registration token exists. The readiness of `retryGate` is mirrored into
 * `retryReady`. `register` validates the input, reuses or creates `flow.registrationRequest`,
 * obtains an idempotency key for `ACTION` and checks its replay window before sending. Failures
 * are recorded in the gate and can switch the screen to start over.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.storage.IdempotencyKeys
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl
import ru.fenvalin.pf.feature.auth.impl.domain.PhoneFormat
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow

/**
 * Registration of a verified new number. The request goes out only with the terms box ticked; a
 * repeat re-sends the same request under the same key while its replay window is open.
 */
@HiltViewModel
internal class ConsentViewModel @Inject constructor(
    private val authApi: AuthApi,
    private val flow: SignInFlow,
    private val session: SessionRepositoryImpl,
    private val keys: IdempotencyKeys,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    /**
     * This gate is created here and lives with this view model. It blocks `register` until
     * `isReady()` allows another attempt after a recorded error.
     */
    private val retryGate = RequestRetryGate(elapsedClock)
    private val _state = MutableStateFlow(
        ConsentUiState(
            phoneDisplay = PhoneFormat.display(PhoneFormat.digits(flow.phone)),
            document = flow.consentDocument,
            expired = flow.registrationToken == null,
        ),
    )
    val state: StateFlow<ConsentUiState> = _state

    init {
        // The collector runs for the whole view model scope, so `retryReady` follows the gate's
        // readiness without any polling.
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
    }

    fun register(accepted: Boolean) {
        val current = _state.value
        // A tap while busy or while the gate is not ready is ignored silently, with no error
        // shown.
        if (current.busy || !retryGate.isReady()) return
        if (!accepted) {
            _state.update { it.copy(formError = "Примите условия, чтобы продолжить") }
            return
        }
        // The token and the document are read from `flow` at tap time rather than from the UI
        // state, so if either has gone since the screen opened the screen switches to expired.
        val token = flow.registrationToken
        val document = flow.consentDocument
        if (token == null || document == null) {
            _state.update { it.copy(expired = true) }
            return
        }
        // A new request gets a new key; a repeat of the stored one keeps its key.
        val fresh = flow.registrationRequest == null
        // The stored request is reused as it is, so a repeat sends exactly the same body, token
        // and document version as the first attempt.
        val request = flow.registrationRequest ?: RegisterRequest(token, document.version).also { flow.registrationRequest = it }
        _state.update { it.copy(busy = true, formError = null, errorPresentation = null, requestRetryable = null) }
        viewModelScope.launch {
            try {
                if (fresh) keys.complete(ACTION)
                val key = keys.keyFor(ACTION, elapsedClock)
                // A missing or closed replay window stops the send and sets `replayUnavailable`.
                // `busy` is still cleared by the `finally` block.
                if (key.replayWindow?.isOpen(elapsedClock) != true) {
                    _state.update { it.copy(replayUnavailable = true) }
                    return@launch
                }
                val response = authApi.register(key, request)
                // The key is completed only after a successful response and before the session
                // starts, so a failed call leaves it in place for a repeat.
                keys.complete(ACTION)
                session.start(response.userId, TokenPair(response.accessToken, response.refreshToken), consentAccepted = true)
            } catch (e: AppError) {
                retryGate.record(e)
                // `code` is null for every error that is not `AppError.Api`, and then neither
                // consent check matches.
                val code = (e as? AppError.Api)?.code
                // An outdated or missing consent, or a spent token, sends the user back to the number.
                if (code == "CONSENT_OUTDATED" || code == "CONSENT_REQUIRED") flow.consentRefreshRequired = true
                // `consentRefreshRequired` may already be true from an earlier attempt. In that
                // case the screen stays expired even when this error is a different one.
                val restart = e is AppError.Unauthorized || flow.consentRefreshRequired
                _state.update {
                    it.copy(expired = restart, errorPresentation = e.presentation, requestRetryable = e.requestRetryable)
                }
            } finally {
                // `finally` also runs after the early `return@launch`, so `busy` never stays
                // stuck. Only `AppError` is caught here; other exception types are not handled in
                // this method.
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private companion object {
        const val ACTION = "auth.register"
    }
}
