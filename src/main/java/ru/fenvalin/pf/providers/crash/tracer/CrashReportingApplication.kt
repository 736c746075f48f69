package ru.fenvalin.pf.providers.crash.tracer

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log

import ru.ok.tracer.HasTracerConfiguration
import ru.ok.tracer.TracerConfiguration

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
