package ru.fenvalin.pf.feature.analytics.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import ru.fenvalin.pf.core.api.model.TransferMode

/** Re-reads the blocks from the current flags and reloads when transfers were switched back on
 *  or the experiments changed since the last shown report. */
internal class AnalyticsReloadCollector(
    private val viewModel: AnalyticsViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel._state.update {
            it.copy(blocks = viewModel.readBlocks(viewModel.flags))
        }
        var needsReload = false
        // With the transfers filter off, transfers are forced back on and a fresh load is requested.
        if (!viewModel._state.value.blocks.transfersFilter) {
            val failedMode = viewModel.failedPeriodRequest?.third
            // A stored failure is dropped only when its mode differs from WITH, because the mode
            // is switched to WITH.
            if (failedMode != null && failedMode != TransferMode.WITH) viewModel.clearPeriodChangeFailure()
            if (viewModel.transferMode != TransferMode.WITH) {
                viewModel.transferMode = TransferMode.WITH
                needsReload = true
            }
        }
        // If the experiments moved since the report was shown, drop every snapshot and force a fresh load.
        if (viewModel.shownExperiments != null && viewModel.shownExperiments != viewModel.experiments) {
            viewModel.snapshots.clear()
            needsReload = true
        }
        // While loadJob is null nothing is fetched; the new mode and cleared snapshots still apply
        // to the next load.
        if (needsReload && viewModel.loadJob != null) {
            viewModel.clearRestriction()
            viewModel.load(true)
        }
    }
}
