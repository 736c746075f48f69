/*
 * Forwards each TracerGateway call straight to the Tracer SDK's static entry points with its
 * arguments unchanged; TracerCrashReporter's injected constructor uses this object.
 */
package ru.fenvalin.pf.providers.crash.tracer

import ru.ok.tracer.Severity
import ru.ok.tracer.Tracer
import ru.ok.tracer.crash.report.TracerCrashReport

/** Production [TracerGateway]: the real, runtime-bound singletons. */
object SdkTracerGateway : TracerGateway {
    override fun report(
        severity: Severity,
        throwable: Throwable,
        issueKey: String,
    ) = TracerCrashReport.report(severity, throwable, issueKey)

    override fun log(message: String) = TracerCrashReport.log(message)

    /**
     * A null userId is passed on to Tracer.setUserId as it is.
     */
    override fun setUserId(userId: String?) = Tracer.setUserId(userId)

    override fun setKey(
        key: String,
        value: String?,
    ) = Tracer.setKey(key, value)
}
