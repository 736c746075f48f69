/*
 * Emits the view model's current report zone once for each upstream value, whatever its type,
 * reading the zone as that value arrives.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import java.time.ZoneId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReportZoneFlow(
    private val upstream: Flow<*>,
    private val viewModel: AnalyticsViewModel
) : Flow<ZoneId> {
    override suspend fun collect(collector: FlowCollector<ZoneId>) {
        upstream.collect(ReportZoneFlowCollector(collector, viewModel))
    }
}
