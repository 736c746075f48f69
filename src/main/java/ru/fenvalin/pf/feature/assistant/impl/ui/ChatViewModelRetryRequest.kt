/*
 * Deferred retry call: each invocation asks the view model's api to retry answerId under the given
 * idempotency key and returns its RetryResponse.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.RetryResponse

internal class ChatViewModelRetryRequest(
    private val viewModel: ChatViewModel,
    private val key: IdempotencyKey,
    private val answerId: String,
) : suspend () -> RetryResponse {
    override suspend fun invoke(): RetryResponse = viewModel.api.retry(key, answerId)
}
