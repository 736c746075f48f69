/*
 * Turns handlers.retryPeriodChange into a plain callback for notice links.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

/** Calls [AnalyticsHandlers.retryPeriodChange]. */
internal class RetryPeriodChangeAction(private val handlers: AnalyticsHandlers) : () -> Unit {

    override fun invoke() {

        handlers.retryPeriodChange()
    }

}
