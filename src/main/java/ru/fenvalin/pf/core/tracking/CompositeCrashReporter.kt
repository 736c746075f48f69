package ru.fenvalin.pf.core.tracking

/**
 * Fan-out [CrashReporter] over every given sink.
 *
 * Each sink call is isolated with [runCatching]: a sink that throws must
 * neither take down the others nor the caller.
 */
internal class CompositeCrashReporter(
    private val reporters: Collection<CrashReporter>,
) : CrashReporter {

    override fun report(error: NonFatal) = each { it.report(error) }

    override fun breadcrumb(crumb: Breadcrumb) = each { it.breadcrumb(crumb) }

    override fun setUserId(userId: String?) = each { it.setUserId(userId) }

    override fun setKey(key: CrashKey, value: CrashValue?) =
        each { it.setKey(key, value) }

    private inline fun each(action: (CrashReporter) -> Unit) {
        for (reporter in reporters) runCatching { action(reporter) }
    }
}
