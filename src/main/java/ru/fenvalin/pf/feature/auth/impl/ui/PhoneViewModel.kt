/*
 * Holds the number-entry state and starts phone verification. The initial state is rebuilt from
 * `SignInFlow` (stored digits with the cursor at the end, the document, the refresh flag and
 * `newIntentRequired`), so returning to the screen restores what was entered. Two gates gate the
 * actions: the start gate comes from `flow`, and `documentGate` is local; the readiness of each is
 * mirrored into state. The document is loaded on init when it is missing or stale. `submit`
 * validates the input, reuses or replaces the idempotency key, saves the phone and the request
 * into `flow`, sends the request, and on success records the verification and emits `GoToCall`.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.error.toAppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.impl.domain.CallLockText
import ru.fenvalin.pf.feature.auth.impl.domain.PhoneFormat
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow

/**
 * Number entry: the ten national digits, the 18+ and personal-data boxes and the consent document.
 * A start goes out only with a complete number, both boxes ticked and the document read, and only
 * while the start gate is ready.
 */
@HiltViewModel
internal class PhoneViewModel @Inject constructor(
    private val authApi: AuthApi,
    private val flow: SignInFlow,
    private val tracker: Tracker,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {
    /**
     * The start gate is obtained from `flow`, while `documentGate` is created here and lives only
     * as long as this view model.
     */
    private val gate = flow.phoneStartGate(elapsedClock)
    private val documentGate = RequestRetryGate(elapsedClock)

    private val _state = MutableStateFlow(
        PhoneUiState(
            input = PhoneFormat.digits(flow.phone).let { TextFieldValue(it, TextRange(it.length)) },
            document = flow.consentDocument,
            documentRefreshRequired = flow.consentRefreshRequired,
            newIntentRequired = gate.newIntentRequired,
        ),
    )
    val state: StateFlow<PhoneUiState> = _state

    private val _events = MutableStateFlow<PhoneEvent?>(null)
    val events: StateFlow<PhoneEvent?> = _events

    init {
        viewModelScope.launch { gate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
        viewModelScope.launch {
            documentGate.readiness.collect { ready -> _state.update { it.copy(documentRefreshReady = ready) } }
        }
        // This covers both the first visit and a stale consent flagged by an earlier
        // `CONSENT_OUTDATED` or `CONSENT_REQUIRED` response.
        if (flow.consentDocument == null || flow.consentRefreshRequired) loadDocument()
    }

    /** Shows why the last session ended. */
    fun showReason(reason: String?) {
        // `SESSION_EXPIRED` gets its own text, null returns without touching the state, and any
        // other non-null reason is shown as a sign-out.
        val text = when (reason) {
            SessionRepository.SESSION_EXPIRED -> "Сессия истекла. Войдите снова"
            null -> return
            else -> "Вы вышли из аккаунта"
        }
        _state.update { it.copy(notice = text) }
    }

    fun onInput(value: TextFieldValue) {
        // The edit is computed from the raw text and both selection ends. Every keystroke also
        // clears the submit error.
        val edit = PhoneFormat.edit(value.text, value.selection.start, value.selection.end)
        _state.update { it.copy(input = TextFieldValue(edit.digits, TextRange(edit.start, edit.end)), error = null) }
    }

    fun setAgeConfirmed(checked: Boolean) = _state.update { it.copy(ageConfirmed = checked, error = null) }

    fun setPdConsentAccepted(checked: Boolean) = _state.update { it.copy(pdConsentAccepted = checked, error = null) }

    fun refreshDocument() {
        // The refresh is ignored while the document gate is not ready; `loadDocument` also ignores
        // calls while a load is in flight.
        if (documentGate.isReady()) loadDocument()
    }

    private fun loadDocument() {
        if (_state.value.documentBusy) return
        _state.update { it.copy(documentBusy = true, documentError = null, documentErrorPresentation = null) }
        viewModelScope.launch {
            try {
                val document = authApi.getConsentDocument(ConsentType.PERSONAL_DATA)
                // `flow` and the local gate are updated together. `pdConsentAccepted` is reset so
                // the user has to tick the box again for the newly loaded version.
                flow.consentDocument = document
                flow.consentRefreshRequired = false
                documentGate.clear()
                _state.update { it.copy(document = document, documentRefreshRequired = false, pdConsentAccepted = false) }
            } catch (e: Exception) {
                // Every exception is converted to an `AppError`, so the gate and the presentation
                // always receive a typed error.
                val error = e.toAppError()
                documentGate.record(error)
                _state.update {
                    it.copy(
                        documentError = "Не удалось загрузить согласие",
                        documentErrorPresentation = error.presentation,
                        documentRetryText = "Загрузить снова",
                    )
                }
            } finally {
                _state.update { it.copy(documentBusy = false) }
            }
        }
    }

    /** Drops the pending request, so the next start gets a new key; a rate-limit wait stays. */
    fun restart() {
        // The stored request and its key are dropped, but an existing rate-limit wait on the start
        // gate is kept.
        flow.reset(keepPhoneStartWait = true)
        _state.update { it.copy(restartAvailable = false, replayUnavailable = false, error = null) }
    }

    fun submit() {
        val current = _state.value
        // Taps while busy, or while the start gate is still waiting, are ignored silently.
        if (current.busy || !gate.isReady()) return
        val document = current.document
        // The first failing check wins. For example, a complete number with both boxes ticked but
        // `documentRefreshRequired` set yields "Ознакомьтесь с согласием".
        val error = when {
            !PhoneFormat.isComplete(current.digits) -> "Введите номер полностью"
            !current.ageConfirmed || !current.pdConsentAccepted -> "Подтвердите возраст и согласие"
            document == null || current.documentRefreshRequired -> "Ознакомьтесь с согласием"
            else -> null
        }
        // When `document` is null, the third case has already set an error; repeating the null
        // check here only lets `document` be treated as non-null below.
        if (error != null || document == null) {
            _state.update { it.copy(error = error) }
            return
        }
        val request = StartPhoneVerificationRequest(
            phone = PhoneFormat.toE164(current.digits),
            pdConsentAccepted = true,
            pdConsentVersion = document.version,
            ageConfirmed = true,
        )
        // A repeat of the same request keeps its key; a changed request or a retired intent gets a new one.
        val pending = flow.currentPhoneKey()?.takeIf { flow.phoneRequest == request && !gate.newIntentRequired }
        // A pending key whose replay window is missing or closed is not sent again, and a restart
        // is offered instead.
        if (pending != null && pending.replayWindow?.isOpen(elapsedClock) != true) {
            _state.update { it.copy(replayUnavailable = true, restartAvailable = true) }
            return
        }
        // The gate is cleared before a new key is created, so the new intent starts without the
        // old block.
        if (gate.newIntentRequired) gate.clear()
        val key = pending ?: flow.newPhoneRequest(elapsedClock)
        // The phone and the request are saved before the call, so the next `submit` compares its
        // new request against this one to decide whether to reuse the key.
        flow.phone = current.digits
        flow.phoneRequest = request
        _state.update { it.copy(busy = true, error = null, errorPresentation = null, requestRetryable = null, newIntentRequired = false) }
        viewModelScope.launch {
            try {
                val verification = authApi.startPhoneVerification(key, request)
                // On success the gate is cleared, and the verification is stored together with the
                // wall-clock time it was received.
                gate.clear()
                flow.verificationReceived(verification, clock.now().toInstant())
                _events.value = PhoneEvent.GoToCall
            } catch (e: AppError) {
                gate.record(e)
                val outdated = e is AppError.Api && e.code == "CONSENT_OUTDATED"
                if (outdated) flow.consentRefreshRequired = true
                _state.update {
                    it.copy(
                        error = if (e is AppError.RateLimited) CallLockText.of(gate.receivedRateLimit?.retryAt, clock.now(), clock.zone) else null,
                        errorPresentation = if (e is AppError.RateLimited) null else e.presentation,
                        requestRetryable = e.requestRetryable,
                        newIntentRequired = gate.newIntentRequired,
                        restartAvailable = gate.newIntentRequired,
                        documentRefreshRequired = it.documentRefreshRequired || outdated,
                    )
                }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    fun consumeEvent() {
        // Called by the screen before it navigates, so the same `GoToCall` cannot fire twice.
        _events.value = null
    }
}
