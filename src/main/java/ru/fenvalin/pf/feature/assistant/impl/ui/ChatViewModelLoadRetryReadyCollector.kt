/*
 * Writes each emitted Boolean into loadRetryReady with an atomic state update, so concurrent
 * changes to other fields of the screen state are kept.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Переносит готовность повтора загрузки истории в состояние экрана.
 */
internal class ChatViewModelLoadRetryReadyCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(loadRetryReady = value) }
    }
}
