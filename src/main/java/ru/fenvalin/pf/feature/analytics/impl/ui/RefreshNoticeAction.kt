package ru.fenvalin.pf.feature.analytics.impl.ui

/** Calls [AnalyticsHandlers.refresh] from the retry notice. */
internal class RefreshNoticeAction(private val handlers: AnalyticsHandlers) : () -> Unit {

    /**
     * Holds only handlers, so one remembered instance can serve every click.
     */
    override fun invoke() {

        handlers.refresh()
    }

}
