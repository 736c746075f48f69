/*
 * Wraps viewModel.isTerminal as a plain function value, so the terminal-event check can be passed
 * where a predicate is expected.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import ru.fenvalin.pf.core.api.model.AnswerEvent

internal class ChatViewModelTerminalCheck(
    private val viewModel: ChatViewModel,
) : Function1<AnswerEvent, Boolean> {
    override fun invoke(event: AnswerEvent): Boolean = viewModel.isTerminal(event)
}
