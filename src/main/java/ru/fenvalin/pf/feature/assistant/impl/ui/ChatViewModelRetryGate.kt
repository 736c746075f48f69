/*
 * Suspends while collecting the gate's readiness flow, handing each value to a
 * ChatViewModelRetryReadyCollector bound to this answerId for as long as collection runs.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.CoroutineScope

import ru.fenvalin.pf.core.common.error.RequestRetryGate

internal class ChatViewModelRetryGate(
    private val gate: RequestRetryGate,
    private val viewModel: ChatViewModel,
    private val answerId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        gate.readiness.collect(ChatViewModelRetryReadyCollector(viewModel, answerId))
    }
}
