/*
 * Maps each stored theme code to a Theme by name, ignoring case, with SYSTEM for unmatched codes,
 * and stores it in state.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.model.Theme

internal class ThemeCodeCollector(private val viewModel: ProfileViewModel) : FlowCollector<String> {
    override suspend fun emit(code: String) {
        val theme = Theme.entries.find { it.name.equals(code, ignoreCase = true) } ?: Theme.SYSTEM
        viewModel._state.update { it.copy(theme = theme) }
    }
}
