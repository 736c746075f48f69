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
fun screenSlug(routePattern: String?): Slug? {
    // "ru.fenvalin.pf.feature.operations.api.OperationsRoutes.Detail/{id}" gives "operations.detail".
    val path = routePattern?.substringBefore('/')?.substringBefore('?') ?: return null
    val names = path.split('.').filter { it.firstOrNull()?.isUpperCase() == true }
        .map { it.removeSuffix("Routes").replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase() }
        .filter { it.isNotEmpty() }
    return if (names.isEmpty()) null else Slug.orNull(names.joinToString("."))
}
