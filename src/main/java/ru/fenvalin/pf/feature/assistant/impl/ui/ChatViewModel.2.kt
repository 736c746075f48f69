package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate

class ChatViewModel(
    private val api: AssistantApi,
) : ViewModel() {
    private val _state = MutableStateFlow(ChatUiState())
    private val loadGate = RequestRetryGate()

    private var historyReadPending = false
    private var historyReadRevision = 0L
    private var replacementRevision = 0L
    private var acceptanceRevision = 0L
    private val acceptedMessageRevisions = HashMap<String, Long>()

    private fun reload(skipStream: String?, quiet: Boolean) {
        if (!loadGate.isReady()) return
        historyReadPending = true
        // Each call bumps the revision, so any earlier read in flight sees itself as stale and
        // drops its result.
        historyReadRevision++
        val readRevision = historyReadRevision
        viewModelScope.launch {
            // Индикатор загрузки показываем только для пустого чата и не в тихом режиме.
            _state.update {
                it.copy(
                    isLoading = !quiet && it.items.isEmpty(),
                    loadFailed = false,
                    error = null,
                    errorRetryable = null,
                )
            }
            // Both revisions are read before the suspending call, so changes made while it runs
            // can be detected afterwards.
            val replacementRevision = this@ChatViewModel.replacementRevision
            val acceptedRevision = acceptanceRevision
            try {
                // This snapshot lets the merge tell which items were changed locally during the
                // read: those differ from their pre-read version.
                val visibleBeforeRead = _state.value.items
                val result = api.listMessages(20)
                // Уже запущено более новое чтение — этот ответ устарел.
                if (readRevision != historyReadRevision) return@launch
                // История заменялась во время чтения — перечитываем заново.
                if (replacementRevision != this@ChatViewModel.replacementRevision) {
                    _state.update { it.copy(isLoading = false) }
                    reload(skipStream, quiet)
                    return@launch
                }
                val loaded = result.messages.mapNotNull { message -> toItem(message) }.distinctById()
                updateHistoryState { current ->
                    val beforeById = visibleBeforeRead.associateBy { it.id }
                    val currentById = current.items.associateBy { it.id }
                    // Свежая страница заменяет хвост списка начиная с её первого сообщения.
                    val firstFresh = loaded.firstOrNull()
                    val overlap = if (firstFresh != null) {
                        current.items.indexOfFirst { it.id == firstFresh.id }
                    } else {
                        -1
                    }
                    // Worked example: current [a,b,c,d] and a page starting at c keeps [a,b] as
                    // older items. A page whose first id is not on screen drops all of them. An
                    // empty page keeps everything.
                    val older = when {
                        overlap >= 0 -> current.items.take(overlap)
                        firstFresh != null -> emptyList()
                        else -> current.items
                    }
                    // Элементы, изменённые локально во время чтения, сохраняем.
                    val fresh = loaded.map { item ->
                        currentById[item.id]?.takeIf { it != beforeById[item.id] } ?: item
                    }
                    // Сообщения, принятые во время чтения и ещё не пришедшие с сервера.
                    val acceptedDuringRead = current.items.filter {
                        (acceptedMessageRevisions[it.id] ?: 0L) > acceptedRevision &&
                            !beforeById.containsKey(it.id) &&
                            loaded.none { freshItem -> freshItem.id == it.id }
                    }
                    val merged = (older + fresh + acceptedDuringRead).distinctById()
                    // Восстановление ответа оставляем, только если ответ всё ещё упал и его можно повторить.
                    val recovery = current.recovery?.let { candidate ->
                        if (candidate.target == ChatRecoveryTarget.ASK) {
                            candidate
                        } else {
                            // A non-ASK recovery survives only if the freshly loaded page still
                            // shows that answer as failed and retryable. It is then marked synced.
                            candidate.copy(synced = true).takeIf {
                                loaded.filterIsInstance<ChatItem.Answer>().any { answer ->
                                    answer.id == candidate.answerId &&
                                        answer.status == AnswerStatus.FAILED &&
                                        answer.retryable
                                }
                            }
                        }
                    }
                    current.copy(
                        isLoading = false,
                        items = merged,
                        hasOlder = if (older.isNotEmpty()) current.hasOlder else result.hasOlder,
                        offline = false,
                        recovery = recovery,
                    )
                }
                if (!quiet) refreshLimit()
                watchGenerating(skipStream)
            } catch (e: AppError) {
                if (readRevision != historyReadRevision) return@launch
                loadGate.record(e)
                // Re-reading after a replacement happens only if the gate still allows it after
                // recording this error. This keeps failures from looping.
                if (replacementRevision != this@ChatViewModel.replacementRevision && loadGate.isReady()) {
                    _state.update { it.copy(isLoading = false) }
                    reload(skipStream, quiet)
                    return@launch
                }
                // Оффлайн в обычном режиме показываем флагом, а не ошибкой.
                _state.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = it.items.isEmpty(),
                        offline = if (quiet) it.offline else e is AppError.Offline,
                        error = if (e is AppError.Offline && !quiet) null else e.presentation,
                        errorRetryable = e.requestRetryable,
                    )
                }
            } finally {
                // Only the newest read may clear the pending flag and the refreshing indicator.
                if (readRevision == historyReadRevision) {
                    if (quiet) refreshLimit(true)
                    // refreshLimit мог приостановиться — ревизию проверяем повторно.
                    if (readRevision == historyReadRevision) {
                        historyReadPending = false
                        _state.update { it.copy(isRefreshing = false) }
                    }
                }
            }
        }
    }
}
