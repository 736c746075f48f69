/*
 * Adapts the handlers' refresh call into a plain () -> Unit callback.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

/** Calls [AnalyticsHandlers.refresh]. */
internal class RefreshAction(private val handlers: AnalyticsHandlers) : () -> Unit {

    override fun invoke() {

        handlers.refresh()
    }

}
