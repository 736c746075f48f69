/*
 * Wraps the handlers as a no-argument function, so the unknown-read recovery call can be passed as
 * a click callback.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

/** Calls [AnalyticsHandlers.recoverUnknownMutationRead]. */
internal class RecoverUnknownMutationReadAction(private val handlers: AnalyticsHandlers) : () -> Unit {

    override fun invoke() {

        handlers.recoverUnknownMutationRead()
    }

}
