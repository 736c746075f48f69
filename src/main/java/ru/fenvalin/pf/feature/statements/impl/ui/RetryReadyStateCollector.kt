package ru.fenvalin.pf.feature.statements.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RetryReadyStateCollector(
    private val viewModel: UploadViewModel,
) : FlowCollector<Boolean> {

    /**
     * Gate readiness is written into configRetryReady, with one atomic update per emitted
     * value.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { it.copy(configRetryReady = value) }
    }
}
