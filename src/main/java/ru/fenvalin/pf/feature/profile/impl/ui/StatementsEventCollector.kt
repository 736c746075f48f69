package ru.fenvalin.pf.feature.profile.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import ru.fenvalin.pf.feature.statements.api.StatementsEvent

/**
 * Flow collection calls this once per event, never concurrently, so each reset finishes before the
 * next event.
 */
internal class StatementsEventCollector(private val viewModel: ProfileViewModel) : FlowCollector<StatementsEvent> {
    override suspend fun emit(event: StatementsEvent) {
        // A new event bumps the generation so any older in-flight load's
        // result is dropped; the read-pending latch and the retry gate are
        // reset before the statements are loaded again.
        viewModel.statementsGeneration++
        viewModel.statementsReadPending = false
        viewModel.statementsRetryGate.clear()
        viewModel.loadStatements()
    }
}
