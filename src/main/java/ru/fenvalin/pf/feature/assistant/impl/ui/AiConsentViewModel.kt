/*
 * Loads the assistant consent document on creation and, once the user has ticked acceptance, sends
 * a grant for that document's version. Two RequestRetryGate instances, one for each request kind,
 * hold back retries after failures and publish their readiness into the UI state. A failed grant
 * with API code CONSENT_OUTDATED marks the document as needing a refresh. While no document is
 * loaded, grant() falls back to refreshDocument().
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.model.AssistantConsentGrant
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock

/** Согласие на передачу данных помощнику: читает документ и выдаёт согласие на его версию. */
@HiltViewModel
class AiConsentViewModel @Inject constructor(
    private val authApi: AuthApi,
    private val profileApi: ProfileApi,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    private val _state = MutableStateFlow(AiConsentUiState())
    val state: StateFlow<AiConsentUiState> = _state
    private val grantGate = RequestRetryGate(elapsedClock)
    private val documentGate = RequestRetryGate(elapsedClock)
    private var documentJob: Job? = null

    init {
        // Both readiness flows are collected for the ViewModel's lifetime, so retryReady and
        // documentRefreshReady always follow their gate.
        viewModelScope.launch { grantGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
        viewModelScope.launch {
            documentGate.readiness.collect { ready -> _state.update { it.copy(documentRefreshReady = ready) } }
        }
        refreshDocument()
    }

    /**
     * Clearing error here also removes the checkbox error that grant sets when acceptance is
     * missing.
     */
    fun setAccepted(accepted: Boolean) = _state.update { it.copy(accepted = accepted, error = null) }

    fun refreshDocument() {
        // Skips while a load is running or while the gate is still holding back after a failure,
        // so repeated calls start at most one request.
        if (documentJob?.isActive == true || !documentGate.isReady()) return
        documentJob = viewModelScope.launch {
            try {
                val document = authApi.getConsentDocument(ConsentType.ASSISTANT)
                _state.update {
                    it.copy(document = document, documentRefreshRequired = false, formError = null, errorPresentation = null)
                }
            } catch (e: AppError) {
                documentGate.record(e)
                fail(e, "Не удалось загрузить документ", refresh = true)
            }
        }
    }

    /** Без отметки согласия не отправляет ничего и показывает ошибку у чекбокса. */
    fun grant() {
        val current = _state.value
        // busy blocks a second grant while one is in flight, and granted means there is nothing
        // left to send.
        if (current.busy || current.granted) return
        if (!current.accepted) {
            _state.update { it.copy(error = CONSENT_REQUIRED) }
            return
        }
        // Without a document there is no version to grant, so the call starts a load instead and
        // returns.
        val document = current.document ?: return refreshDocument()
        if (!grantGate.isReady()) return
        _state.update { it.copy(busy = true, formError = null, errorPresentation = null) }
        viewModelScope.launch {
            try {
                profileApi.grantAssistantConsent(AssistantConsentGrant(document.version))
                _state.update { it.copy(busy = false, granted = true) }
            } catch (e: AppError) {
                grantGate.record(e)
                // CONSENT_OUTDATED means the version sent is no longer current, so
                // documentRefreshRequired flags that the document must be reloaded before granting
                // again.
                fail(e, "Не удалось сохранить согласие", refresh = e is AppError.Api && e.code == "CONSENT_OUTDATED")
            }
        }
    }

    private fun fail(e: AppError, fallback: String, refresh: Boolean) = _state.update {
        it.copy(
            busy = false,
            formError = e.presentation.textOrFallback(fallback),
            errorPresentation = e.presentation,
            requestRetryable = e.requestRetryable,
            documentRefreshRequired = refresh,
        )
    }
}
