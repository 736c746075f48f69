package ru.fenvalin.pf.feature.profile.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each emitted flag into statementsReady; a later false clears it again.
 */
internal class StatementsReadyCollector(private val viewModel: ProfileViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(ready: Boolean) {
        viewModel._state.update { it.copy(statementsReady = ready) }
    }
}
