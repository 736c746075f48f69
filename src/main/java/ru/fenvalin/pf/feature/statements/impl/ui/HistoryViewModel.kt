package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.ImportEvent
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.api.model.UploadStatus
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl

/**
 * История загрузок: список, наблюдение за загрузками в обработке (пока экран на переднем плане)
 * и удаление с подтверждением.
 */
@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val api: StatementsApi,
    private val repository: StatementsRepositoryImpl,
    tracker: Tracker,
    flags: FeatureFlags,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUiState(uploadEnabled = flags.isEnabled(Flag.STATEMENTS_UPLOAD)))
    val state: StateFlow<HistoryUiState> = _state
    private val retryGate = RequestRetryGate(elapsedClock)
    private var loadJob: Job? = null
    private val watchJobs = mutableMapOf<String, Job>()

    init {
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
    }

    /** Экран снова на переднем плане: список перечитывается, загрузки в обработке — под наблюдением. */
    fun resume() = load()

    /** Экран ушёл с переднего плана: наблюдение останавливается. */
    fun pause() {
        watchJobs.values.forEach(Job::cancel)
        watchJobs.clear()
    }

    fun retry() {
        if (retryGate.isReady()) load()
    }

    fun refresh() {
        _state.update { it.copy(refreshing = it.list != null) }
        load()
    }

    private fun load() {
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            try {
                val list = api.listStatements()
                _state.update {
                    it.copy(
                        loading = false, refreshing = false, offline = false, list = list,
                        errorPresentation = null, errorOrigin = null, requestRetryable = null,
                    )
                }
                list.uploads.filter { it.status == UploadStatus.PROCESSING }.forEach(::watch)
            } catch (e: AppError) {
                retryGate.record(e)
                // Без сети и без списка — экран «нет соединения»; иначе — сообщение над списком.
                val offline = e is AppError.Offline && _state.value.list == null
                _state.update {
                    it.copy(
                        loading = false, refreshing = false, offline = offline,
                        errorPresentation = if (offline) null else e.presentation,
                        errorOrigin = HistoryErrorOrigin.READ, requestRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

    private fun watch(upload: Upload) {
        if (watchJobs[upload.uploadId]?.isActive == true) return
        watchJobs[upload.uploadId] = viewModelScope.launch {
            try {
                api.streamProgress(upload.uploadId).collect { event ->
                    when (event) {
                        is ImportEvent.Progress -> Unit
                        is ImportEvent.Complete -> {
                            repository.importCompleted(upload.uploadId, event.result)
                            load()
                        }
                        is ImportEvent.Error -> _state.update { it.copy(resultErrorPresentation = event.presentation) }
                    }
                }
            } catch (e: AppError) {
                _state.update {
                    it.copy(errorPresentation = e.presentation, errorOrigin = HistoryErrorOrigin.WATCH, requestRetryable = e.requestRetryable)
                }
            }
        }
    }

    fun askDelete(upload: Upload) = _state.update { it.copy(confirmDelete = upload) }

    fun dismissDelete() = _state.update { if (it.deleting) it else it.copy(confirmDelete = null) }

    fun delete() {
        val upload = _state.value.confirmDelete ?: return
        if (_state.value.deleting) return
        _state.update { it.copy(deleting = true) }
        viewModelScope.launch {
            try {
                api.deleteUpload(upload.uploadId)
                repository.uploadDeleted(upload.uploadId)
                _state.update {
                    it.copy(
                        deleting = false, confirmDelete = null, snackbar = "Загрузка удалена",
                        list = it.list?.copy(uploads = it.list.uploads.filterNot { u -> u.uploadId == upload.uploadId }),
                    )
                }
                load()
            } catch (e: AppError) {
                _state.update {
                    it.copy(
                        deleting = false, confirmDelete = null, snackbar = "Не получилось удалить загрузку",
                        errorPresentation = e.presentation, errorOrigin = HistoryErrorOrigin.DELETE,
                        requestRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

    /** Снэкбар показан: экран держит его три секунды, затем сообщает сюда. */
    fun snackbarShown() {
        _state.update { it.copy(snackbar = null) }
    }
}
