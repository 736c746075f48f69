package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes
import ru.fenvalin.pf.feature.statements.impl.domain.UnreadTexts

/** Строки выписки, которые не прочитали: [intro] и по строке на каждую. */
data class UnreadLinesUiState(
    val loading: Boolean = true,
    val intro: String? = null,
    val lines: List<String> = emptyList(),
    val error: ErrorPresentation? = null,
    val retryReady: Boolean = true,
)

/** Нераспознанные строки загрузки или периода из адреса экрана. */
@HiltViewModel
class UnreadLinesViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val api: StatementsApi,
    tokenStore: TokenStore,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    private val route = savedState.toRoute<StatementsRoutes.UnreadLines>()
    private val _state = MutableStateFlow(UnreadLinesUiState())
    val state: StateFlow<UnreadLinesUiState> = _state
    private val retryGate = RequestRetryGate(elapsedClock)
    private var loadJob: Job? = null

    init {
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
        // Строки принадлежат вошедшему пользователю: другая сессия перечитывает их, выход стирает.
        viewModelScope.launch {
            tokenStore.session.map { it?.userId }.distinctUntilChanged().collect { user ->
                loadJob?.cancel()
                if (user == null) _state.value = UnreadLinesUiState(loading = false) else load()
            }
        }
    }

    fun retry() {
        if (retryGate.isReady()) load()
    }

    private fun load() {
        _state.update { it.copy(loading = it.lines.isEmpty(), error = null) }
        loadJob = viewModelScope.launch {
            try {
                val found = api.getUnreadLines(route.uploadId, route.from?.let(::parseDay), route.to?.let(::parseDay))
                _state.value = UnreadLinesUiState(
                    loading = false,
                    intro = UnreadTexts.intro(found.fileNames, route.othersLoaded),
                    lines = found.lines.map { line ->
                        UnreadTexts.line(line.lineNumber, line.date?.let(::parseDay))
                    },
                    retryReady = _state.value.retryReady,
                )
            } catch (e: AppError) {
                retryGate.record(e)
                _state.update { it.copy(loading = false, error = e.presentation) }
            }
        }
    }
}

private fun parseDay(raw: String): LocalDate? = runCatching { LocalDate.parse(raw) }.getOrNull()
