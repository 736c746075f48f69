package ru.fenvalin.pf.core.tracking

/**
 * Where caught non-fatals go and how crash context is shaped:
 *
 *  - breadcrumbs are a sealed taxonomy with bounded parts — free-form text
 *    does not compile;
 *  - keys are named slots ([CrashKey]) with bounded values ([CrashValue]).
 */
interface CrashReporter {

    /** Record a caught, non-fatal error. */
    fun report(error: NonFatal)

    /** Append a breadcrumb. */
    fun breadcrumb(crumb: Breadcrumb)

    /** Tie the session to [userId]. */
    fun setUserId(userId: String?)

    /** Set — or clear with `null` — the [value] of the [key] slot. */
    fun setKey(key: CrashKey, value: CrashValue?)
}

/**
 * A screen slug derived from the class names in a navigation route pattern,
 * or `null` when none can be derived.
 */
fun screenSlug(routePattern: String?): String? = null
