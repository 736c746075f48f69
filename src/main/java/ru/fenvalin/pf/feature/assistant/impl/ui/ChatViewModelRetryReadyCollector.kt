/*
 * Each value adds or replaces only the entry for answerId in retryReadyByAnswer; the map plus
 * operator builds a new map, so other answers keep their flags.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Запоминает готовность повтора для конкретного ответа.
 */
internal class ChatViewModelRetryReadyCollector(
    private val viewModel: ChatViewModel,
    private val answerId: String,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { state -> state.copy(retryReadyByAnswer = state.retryReadyByAnswer + (answerId to value)) }
    }
}
