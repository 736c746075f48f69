/*
 * Holds the state of an import result screen for the upload id read from the navigation route,
 * starting from the repository's cached result when one exists. Each result is converted to its
 * source time zone before display, and a failed conversion or a failed retry goes through
 * failed(). Once an unsupported-zone error is recorded, it stays the shown error. retry() waits on
 * the API's progress stream for the first non-progress event, while a separate collector copies
 * the retry gate's readiness into retryReady.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import ru.fenvalin.pf.core.api.ImportEvent
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.feature.statements.api.StatementsRepository
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes
import ru.fenvalin.pf.feature.statements.impl.domain.inSourceZone

@HiltViewModel
class ResultViewModel @Inject constructor(
    savedState: SavedStateHandle,
    repository: StatementsRepository,
    flags: FeatureFlags,
    private val api: StatementsApi,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    val uploadEnabled: Boolean = flags.isEnabled(Flag.STATEMENTS_UPLOAD)

    val uploadId: String =
        savedState.toRoute<StatementsRoutes.Result>().uploadId

    private val _state = MutableStateFlow(ResultUiState())
    val state: StateFlow<ResultUiState> = _state
    private val retryGate = RequestRetryGate(elapsedClock)

    init {
        // When lastResult returns null, the state stays at the ResultUiState defaults until a
        // retry succeeds.
        repository.lastResult(uploadId)?.let(::accept)
        viewModelScope.launch {
            // This collector runs for as long as viewModelScope lives and keeps retryReady in step
            // with the gate.
            retryGate.readiness.collect { ready ->
                _state.value = _state.value.copy(retryReady = ready)
            }
        }
    }

    private fun accept(result: ImportResult) {
        try {
            val display = result.inSourceZone()
            // Builds a fresh state, so retrying, error and sourceZoneUnsupported return to their
            // defaults.
            _state.value = ResultUiState(result = display)
        } catch (e: AppError) {
            failed(e)
        }
    }

    private fun failed(e: AppError) {
        val current = _state.value
        // The flag only ever turns on: it is set by an Api error with this code and stays set
        // after any later error.
        val unsupportedZone =
            current.sourceZoneUnsupported ||
                (
                    e is AppError.Api &&
                        e.code == "LOCAL_TIME_ZONE_UNSUPPORTED"
                )
        _state.value = current.copy(
            retrying = false,
            error = if (current.sourceZoneUnsupported) current.error else e.presentation,
            sourceZoneUnsupported = unsupportedZone,
        )
    }

    fun retry() {
        // Ignores the call while a request is in flight or while the gate does not allow a retry.
        if (_state.value.retrying || !retryGate.isReady()) return
        _state.value = _state.value.copy(
            retrying = true,
        )
        viewModelScope.launch {
            try {
                // Wait for the first non-progress event; no event within the timeout counts as offline.
                val terminal = withTimeoutOrNull(30_000L) {
                    // A stream that ends with only Progress events gives null, which is treated as
                    // Offline, the same as a timeout.
                    api.streamProgress(uploadId)
                        .firstOrNull { event -> event !is ImportEvent.Progress }
                } ?: throw AppError.Offline()
                // A Complete event goes through accept, which also clears retrying.
                when (terminal) {
                    is ImportEvent.Complete -> accept(terminal.result)
                    is ImportEvent.Error -> _state.value = _state.value.copy(
                        retrying = false,
                        error =
                            if (_state.value.sourceZoneUnsupported) {
                                // This keeps the same sticky unsupported-zone message as failed().
                                _state.value.error
                            } else {
                                terminal.presentation
                            },
                    )
                    is ImportEvent.Progress -> Unit
                }
            } catch (e: AppError) {
                // The gate records the failure before the error reaches the state; exceptions that
                // are not AppError are not caught here.
                retryGate.record(e)
                failed(e)
            }
        }
    }
}
