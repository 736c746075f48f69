package ru.fenvalin.pf.feature.statements.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PeriodRetryReadyCollector(
    private val viewModel: UploadViewModel,
) : FlowCollector<Boolean> {

    /**
     * Each emission overwrites only periodRetryReady, and the other state fields stay unchanged.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { it.copy(periodRetryReady = value) }
    }
}
