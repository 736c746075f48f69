package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Переносит готовность повтора догрузки старых ходов в состояние экрана.
 */
internal class ChatViewModelOlderRetryReadyCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    /**
     * Only olderRetryReady changes; the rest of the screen state is copied unchanged.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(olderRetryReady = value) }
    }
}
