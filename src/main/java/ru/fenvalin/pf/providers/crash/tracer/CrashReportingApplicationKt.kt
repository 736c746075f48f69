@file:JvmName("CrashReportingApplicationKt")

package ru.fenvalin.pf.providers.crash.tracer

import ru.ok.tracer.CoreTracerConfiguration
import ru.ok.tracer.TracerConfiguration
import ru.ok.tracer.crash.report.CrashFreeConfiguration
import ru.ok.tracer.crash.report.CrashReportConfiguration

/**
 * The Tracer SDK configuration this app needs for crash reporting; wired in by [CrashReportingApplication]:
 *  - [CoreTracerConfiguration] core settings, with debug upload controlled by [debugUpload];
 *  - [CrashReportConfiguration] crash reporting: enabled, native crashes off, ANRs sent, and the
 *    non-fatal rate limit enabled;
 *  - [CrashFreeConfiguration] the crash-free-rate metric, enabled with defaults.
 */
fun tracerConfiguration(debugUpload: Boolean): List<TracerConfiguration> {
    // This governs upload from debug builds only, not whether reporting runs at all.
    val core = CoreTracerConfiguration.Builder().apply {
        setDebugUpload(debugUpload)
    }.build()
    val crashReport = CrashReportConfiguration.Builder().apply {
        setEnabled(true)
        // With native crashes off, only JVM uncaught exceptions and ANRs are collected.
        setNativeEnabled(false)
        setSendAnr(true)
        setExperimentalNonFatalRateLimitEnabled(true)
    }.build()
    val crashFree = CrashFreeConfiguration.Builder().apply {
        setEnabled(true)
    }.build()
    // The explicit type argument lets the three different configuration types share one list.
    return listOf<TracerConfiguration>(core, crashReport, crashFree)
}
