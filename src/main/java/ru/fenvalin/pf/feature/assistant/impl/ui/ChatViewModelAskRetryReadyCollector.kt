package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Переносит готовность повтора отправки вопроса в состояние экрана.
 */
internal class ChatViewModelAskRetryReadyCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    /**
     * Only askRetryReady changes; the rest of the state is copied unchanged.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(askRetryReady = value) }
    }
}
