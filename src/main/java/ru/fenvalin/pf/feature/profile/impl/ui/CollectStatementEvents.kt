package ru.fenvalin.pf.feature.profile.impl.ui

import ru.fenvalin.pf.feature.statements.api.StatementsRepository

/**
 * Reloads the statements each time the repository reports a change.
 */
internal suspend fun collectStatementEvents(statementsRepository: StatementsRepository, viewModel: ProfileViewModel) {
    // Suspends until the events flow completes or the calling coroutine is cancelled.
    statementsRepository.events.collect(StatementsEventCollector(viewModel))
}
