/*
 * Deferred ask call: each invocation sends text under the same idempotency key, with the view
 * model's transferMode read at call time rather than at construction.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import ru.fenvalin.pf.core.api.model.AskRequest
import ru.fenvalin.pf.core.api.model.AskResponse
import ru.fenvalin.pf.core.api.model.IdempotencyKey

internal class ChatViewModelSendRequest(
    private val viewModel: ChatViewModel,
    private val key: IdempotencyKey,
    private val text: String,
) : suspend () -> AskResponse {
    override suspend fun invoke(): AskResponse = viewModel.api.ask(key,
            AskRequest(text, viewModel.transferMode))
}
