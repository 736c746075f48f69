package ru.fenvalin.pf.feature.statements.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UploadRetryReadyCollector(
    private val viewModel: UploadViewModel,
) : FlowCollector<Boolean> {

    /**
     * Each emitted value becomes uploadRetryReady. update retries on concurrent writes, and copy
     * keeps the other fields.
     */
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { it.copy(uploadRetryReady = value) }
    }
}
