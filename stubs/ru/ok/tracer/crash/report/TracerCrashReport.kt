// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls; nothing is stored or sent.
package ru.ok.tracer.crash.report

import java.util.Date
import ru.ok.tracer.Severity
import ru.ok.tracer.SystemState
import ru.ok.tracer.TracerConfiguration

object TracerCrashReport {
    fun report(severity: Severity, throwable: Throwable, issueKey: String) {}

    fun log(message: String) {}
}

class CrashReportConfiguration private constructor() : TracerConfiguration {
    /**
     * Setters here ignore their flags, so build() gives the same empty configuration whatever was
     * set, unlike the SDK's builder, which keeps them.
     */
    class Builder {
        fun setEnabled(enabled: Boolean) = this

        fun setNativeEnabled(enabled: Boolean) = this

        fun setSendAnr(enabled: Boolean) = this

        fun setExperimentalNonFatalRateLimitEnabled(enabled: Boolean) = this

        fun build() = CrashReportConfiguration()
    }
}

class CrashFreeConfiguration private constructor() : TracerConfiguration {
    class Builder {
        fun setEnabled(enabled: Boolean) = this

        fun build() = CrashFreeConfiguration()
    }
}

enum class ReportType { ANR, TOMBSTONE }

/** Main-thread stacks sampled before an ANR. */
class AnrSnapshotStorage(private val snapshots: List<Snapshot>) {
    class Snapshot(val timestamp: Long, val stack: String)

    fun readAll(): List<Snapshot> = snapshots
}

class LogStorage(val prevLogs: List<String>)

class CrashStorage {
    fun save(type: ReportType, report: ByteArray, bean: Map<String, Any>, logs: List<String>) {}
}

object CrashLoggerInternal {
    fun composeUploadBean(
        state: SystemState,
        tags: Map<String, String>,
        timestamp: Date,
        uptimeMs: Long,
    ): Map<String, Any> = mapOf("state" to state, "tags" to tags, "timestamp" to timestamp, "uptimeMs" to uptimeMs)
}
