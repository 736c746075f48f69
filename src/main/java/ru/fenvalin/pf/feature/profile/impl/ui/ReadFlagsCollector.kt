/*
 * Rereads every feature flag into the state each time the flag-change flow emits.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ReadFlagsCollector(private val viewModel: ProfileViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel._state.update { it.copy(readFlags = viewModel.readFlags()) }
    }
}
