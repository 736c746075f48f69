/*
 * Each emitted Boolean is written into limitRetryReady through an atomic update of the view
 * model's state, and every other field keeps its value.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Переносит готовность повтора загрузки лимита в состояние экрана.
 */
internal class ChatViewModelLimitRetryReadyCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(limitRetryReady = value) }
    }
}
