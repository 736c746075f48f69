package ru.fenvalin.pf.providers.crash.tracer

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log

import ru.ok.tracer.CoreTracerConfiguration
import ru.ok.tracer.HasTracerConfiguration
import ru.ok.tracer.TracerConfiguration
import ru.ok.tracer.crash.report.CrashFreeConfiguration
import ru.ok.tracer.crash.report.CrashReportConfiguration

/**
 * Process-level hook for Tracer crash reporting: the uncaught-exception [ScrubbingExceptionHandler]
 * plus the Tracer SDK configuration ([tracerConfiguration]).
 */
abstract class CrashReportingApplication :
    Application(),
    HasTracerConfiguration {
    /**
     * Only debug upload depends on the subclass flag; the returned configuration always enables
     * crash reporting and the crash-free metric.
     */
    override fun getTracerConfiguration(): List<TracerConfiguration> = tracerConfiguration(uploadCrashesFromDebugBuilds)

    override fun onCreate() {
        super.onCreate()
        if (crashReportingEnabled) {
            // Read once here and captured by the lambda below, so no lookup happens at crash time.
            val debug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            // A second call finds the handler already installed and changes nothing.
            ScrubbingExceptionHandler.install { thread, error ->
                // Device-local only, and only on debuggable builds; Tracer gets the scrubbed copy.
                if (debug) {
                    Log.e(TAG, "Uncaught in ${thread.name} (sent to Tracer without the message)", error)
                }
            }
        }
    }

    /** When false the scrubbing uncaught-exception handler is not installed. */
    protected abstract val crashReportingEnabled: Boolean

    /** Whether the Tracer SDK uploads crash reports from debug builds too. */
    protected abstract val uploadCrashesFromDebugBuilds: Boolean

    private companion object {
        const val TAG = "PfCrash"
    }
}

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
