/*
 * Forwards each ImportEvent from the flow to viewModel.handle, tagged with the fixed upload id and
 * the busy phase's file name.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import ru.fenvalin.pf.core.api.ImportEvent

internal class WatchCollector(
    private val viewModel: UploadViewModel,
    private val uploadId: String,
    private val busy: UploadPhase.Busy
) : FlowCollector<ImportEvent> {
    override suspend fun emit(value: ImportEvent) {
        viewModel.handle(uploadId, busy.fileName, value)
    }
}
