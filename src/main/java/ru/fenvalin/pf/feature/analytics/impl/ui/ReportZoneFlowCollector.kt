package ru.fenvalin.pf.feature.analytics.impl.ui

import java.time.ZoneId

import kotlinx.coroutines.flow.FlowCollector

/** Replaces every upstream value with the view model's current report zone. */
class ReportZoneFlowCollector(
    private val downstream: FlowCollector<ZoneId>,
    private val viewModel: AnalyticsViewModel
) : FlowCollector<Any?> {
    /**
     * The incoming zone is ignored; each emission only triggers a fresh read of
     * reportZone.current.
     */
    override suspend fun emit(value: Any?) {
        downstream.emit(viewModel.reportZone.current)
    }
}
