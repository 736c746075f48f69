package ru.fenvalin.pf.providers.crash.tracer

import ru.ok.tracer.Severity

/** Seam over the SDK's static singletons so [TracerCrashReporter]'s guard logic is unit-testable. */
interface TracerGateway {
    /**
     * Implementations may throw; TracerCrashReporter wraps every call in its guard.
     */
    fun report(
        severity: Severity,
        throwable: Throwable,
        issueKey: String,
    )

    fun log(message: String)

    fun setUserId(userId: String?)

    fun setKey(
        key: String,
        value: String?,
    )
}
