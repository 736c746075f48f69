/*
 * Pushes each readiness value from the retry gate into the view model's state through
 * RetryReadyStateCollector.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import ru.fenvalin.pf.core.common.error.RequestRetryGate

internal suspend fun collectRetryReadiness(
    retryGate: RequestRetryGate,
    viewModel: UploadViewModel,
) {
    // The call suspends the caller for as long as collection runs.
    retryGate
        .readiness
        .collect(
            collector = RetryReadyStateCollector(viewModel),
        )
}
