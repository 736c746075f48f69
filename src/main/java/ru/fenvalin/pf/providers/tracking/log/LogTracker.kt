/*
 * Writes analytics events and crash-reporting calls to logcat under one tag, from a single
 * instance that serves both tracking contracts. The id passed to setUserId is kept on the instance
 * and added to every later tracked event, so events tracked before it is set log user=null.
 */
package ru.fenvalin.pf.providers.tracking.log

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashKey
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.CrashValue
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.NonFatal
import ru.fenvalin.pf.core.tracking.ScrubbedThrowable
import ru.fenvalin.pf.core.tracking.Tracker

/**
 * Implements both tracking contracts — [Tracker] (analytics) and
 * [CrashReporter] (breadcrumbs / non-fatals) — by writing to logcat.
 */
@Singleton
class LogTracker @Inject constructor() : Tracker, CrashReporter {

    private var userId: String? = null

    override fun track(event: Event, params: Map<String, String>) {
        // An empty params map prints nothing rather than {}, while a non-empty one prints in map
        // string form.
        Log.i(TAG, "event ${event.name} user=$userId ${params.takeIf { it.isNotEmpty() } ?: ""}")
    }

    override fun setUserId(userId: String?) {
        this.userId = userId
    }

    override fun report(error: NonFatal) {
        Log.e(TAG, "non-fatal ${error.severity} ${error.issueKey}", ScrubbedThrowable.of(error.cause, error.code?.value))
    }

    override fun breadcrumb(crumb: Breadcrumb) {
        Log.d(TAG, crumb.render())
    }

    override fun setKey(key: CrashKey, value: CrashValue?) {
        // A null value logs as the text null.
        Log.d(TAG, "key ${key.name}=$value")
    }

    private companion object {
        const val TAG = "PfTracking"
    }
}
