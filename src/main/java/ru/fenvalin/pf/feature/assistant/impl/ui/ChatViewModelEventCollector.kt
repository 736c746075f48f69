/*
 * Passes each collected AnswerEvent to ChatViewModel.applyEvent together with the fixed answerId
 * this collector was created with.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.FlowCollector

import ru.fenvalin.pf.core.api.model.AnswerEvent

internal class ChatViewModelEventCollector(
    private val viewModel: ChatViewModel,
    private val answerId: String,
) : FlowCollector<AnswerEvent> {
    override suspend fun emit(value: AnswerEvent) {
        viewModel.applyEvent(answerId, value)
    }
}
