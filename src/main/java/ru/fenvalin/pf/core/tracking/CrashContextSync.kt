package ru.fenvalin.pf.core.tracking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

/**
 * Keeps crash context in sync with live state:
 *
 *  - [CrashKey.RC_VERSION] follows the remote-config version;
 *  - breadcrumbs record screen opens, config applies and the shown auth phase.
 *
 * Dedup is by the applied version: a change signal without an actual version
 * change sets no key and records no breadcrumb.
 */
class CrashContextSync(
    private val reporter: CrashReporter,
    private val configVersion: () -> String,
) {
    // Guarded by the monitor of onConfigApplied.
    private var appliedVersion: String? = null

    /**
     * Subscribe [changes] in [scope]. The current version is applied right
     * after subscribing, before the flow emits anything.
     */
    fun follow(scope: CoroutineScope, changes: Flow<Unit>): Job {
        return scope.launch(start = CoroutineStart.UNDISPATCHED) {
            changes.collect {
                onConfigApplied()
            }
        }.also {
            onConfigApplied()
        }
    }

    /** Re-read the version and record a breadcrumb only on an actual change. */
    @Synchronized
    fun onConfigApplied() {
        val version = configVersion()
        if (version == appliedVersion) return
        appliedVersion = version
        val value = CrashValue.orNull(version)
        reporter.setKey(CrashKey.RC_VERSION, value)
        value?.let { reporter.breadcrumb(Breadcrumb.ConfigApplied(it)) }
    }

    /** Record that [routePattern] became the top destination. */
    fun onScreenOpened(routePattern: String?) {
        val screen = screenSlug(routePattern) ?: return
        reporter.breadcrumb(Breadcrumb.ScreenOpened(screen))
    }

    /** Record the UI's current presentation of the auth phase. */
    fun onSessionShown(state: Breadcrumb.SessionCrumb?) {
        if (state != null) reporter.breadcrumb(Breadcrumb.SessionShown(state))
    }
}
