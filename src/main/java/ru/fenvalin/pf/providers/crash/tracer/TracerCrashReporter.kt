package ru.fenvalin.pf.providers.crash.tracer

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashKey
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.CrashValue
import ru.fenvalin.pf.core.tracking.NonFatal
import ru.fenvalin.pf.core.tracking.ScrubbedThrowable
import ru.ok.tracer.Severity

/**
 * [CrashReporter] backed by the Tracer SDK.
 *
 * The real singletons live behind [TracerGateway] so the guard logic below can be tested
 * against a fake. It is guarded in two layers:
 * * **Consent:** reports, breadcrumbs, the user id and key/values do nothing when [enabled]
 *   is false, so the SDK is never touched.
 * * **Fault-tolerance:** if the SDK throws, the failure is swallowed so reporting never
 *   crashes the app.
 *
 */
@Singleton
class TracerCrashReporter internal constructor(
    private val enabled: Boolean,
    private val tracer: TracerGateway,
) : CrashReporter {
    /**
     * Dagger uses this constructor; the internal one lets tests pass a fake gateway.
     */
    @Inject constructor(@Named(CRASH_REPORTING_ENABLED) enabled: Boolean) : this(enabled, SdkTracerGateway)

    /**
     * The cause is scrubbed with the error's code before the call, so the SDK never receives
     * error.cause itself.
     */
    override fun report(error: NonFatal) =
        guarded { tracer.report(error.severity.toTracer(), ScrubbedThrowable.of(error.cause, error.code?.value), error.issueKey) }

    /**
     * Gate the whole render too, not just hand it to [TracerGateway.log]
     *
     * `crumb.render()` interpolates attributes' values into a String; nothing is rendered when
     * reporting is off.
    */
    override fun breadcrumb(crumb: Breadcrumb) = guarded { tracer.log(crumb.render()) }

    override fun setUserId(userId: String?) = guarded { tracer.setUserId(userId) }

    override fun setKey(
        key: CrashKey,
        value: CrashValue?,
    ) = guarded { tracer.setKey(key.name, value?.value) }

    private inline fun guarded(call: () -> Unit) {
        // Checked before call runs, and the function is inline, so when reporting is off no lambda
        // body runs: no rendering, no scrubbing.
        if (!enabled) return
        runCatching { call() } // a broken SDK must never crash the app; swallow to nothing
    }

    /**
     * An exhaustive when with no else, so a new core Severity fails compilation here until it is
     * mapped.
     */
    private fun ru.fenvalin.pf.core.tracking.Severity.toTracer(): Severity = when (this) {
        ru.fenvalin.pf.core.tracking.Severity.WARNING -> Severity.WARNING
        ru.fenvalin.pf.core.tracking.Severity.ERROR -> Severity.ERROR
        ru.fenvalin.pf.core.tracking.Severity.FATAL -> Severity.FATAL
    }

    companion object {
        /** Name of the injected flag that turns crash reporting on. */
        const val CRASH_REPORTING_ENABLED = "crashReportingEnabled"
    }
}
