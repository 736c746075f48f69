/*
 * Delegates to the view model's refreshLimit, always passing true.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

internal class AnalyticsViewModelRefreshQuotaJob(val model: AnalyticsViewModel) {
    suspend fun run() {
        model.refreshLimit(true)
    }
}
