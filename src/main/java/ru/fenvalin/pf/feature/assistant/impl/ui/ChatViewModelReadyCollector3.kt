package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Переносит готовность обновления в состояние экрана.
 */
internal class ChatViewModelReadyCollector3(
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    /**
     * The latest emitted value wins and overwrites any earlier readiness.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(limitRetryReady = value) }
    }
}
