/*
 * Reads the system's records of earlier process exits on API 30 and above. It keeps those from
 * this process since the previous launch and stores the ANR and native-crash ones as crash
 * reports. collect produces the list that report consumes. report also needs the previous launch's
 * system state, tags and logs from the storages. ANR traces get stored main-thread snapshots
 * spliced in before saving, while tombstones are saved as raw bytes.
 */
package ru.ok.tracer.crash.report

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import java.util.Date
import ru.ok.tracer.SystemState
import ru.ok.tracer.base.process.ProcessUtils
import ru.ok.tracer.session.SessionStateStorage
import ru.ok.tracer.session.TagsStorage
import ru.ok.tracer.utils.Logger

object ExitReporter {

    fun collect(context: Context, prevLaunchTs: Long): List<ApplicationExitInfo> {
        // getHistoricalProcessExitReasons exists only from API 30, so older devices yield an empty
        // list.
        if (Build.VERSION.SDK_INT < 30) return emptyList()

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val exitReasons = try {
            // A pid of 0 and a maxNum of 0 ask for every retained record of this package, not just
            // one process.
            activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
        } catch (e: Exception) {
            Logger.e(e)
            return emptyList()
        }
        val processName = ProcessUtils.getProcessName(context)
        return exitReasons
            .filter { it.timestamp >= prevLaunchTs && it.processName == processName }
    }

    fun report(
        stateStorage: SessionStateStorage,
        tagsStorage: TagsStorage,
        logStorage: LogStorage,
        crashStorage: CrashStorage,
        snapshotStorage: AnrSnapshotStorage,
        exitInfos: List<ApplicationExitInfo>
    ) {
        if (Build.VERSION.SDK_INT < 30) return

        val prevLaunchSystemState = stateStorage.prevLaunchSystemState
        // Without the previous launch state no upload bean can be composed, so every exit in the
        // list is skipped.
        if (prevLaunchSystemState == null) {
            Logger.w("No prevSystemState")
            return
        }

        for (exitInfo in exitInfos) {
            // Exit reasons other than ANR and native crash fall through and produce no report.
            when (exitInfo.reason) {
                ApplicationExitInfo.REASON_ANR -> reportAnr(
                    stateStorage,
                    tagsStorage,
                    logStorage,
                    crashStorage,
                    snapshotStorage,
                    prevLaunchSystemState,
                    exitInfo
                )
                // Native-crash traces are read only on API 31 and above; on API 30 these exits are
                // ignored.
                ApplicationExitInfo.REASON_CRASH_NATIVE -> if (Build.VERSION.SDK_INT >= 31) reportTombstone(
                    stateStorage,
                    tagsStorage,
                    logStorage,
                    crashStorage,
                    prevLaunchSystemState,
                    exitInfo
                )
            }
        }
    }

    private fun reportAnr(
        stateStorage: SessionStateStorage,
        tagsStorage: TagsStorage,
        logStorage: LogStorage,
        crashStorage: CrashStorage,
        snapshotStorage: AnrSnapshotStorage,
        prevLaunchSystemState: SystemState,
        exitInfo: ApplicationExitInfo
    ) {
        val timestamp = exitInfo.timestamp
        val anrTrace = try {
            val traceStream = exitInfo.traceInputStream
            // A missing stream or a failed read gives null, which the check below handles like an
            // empty trace.
            traceStream?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
        if (anrTrace.isNullOrEmpty()) {
            Logger.w("ANR with empty trace. ${exitInfo.description}")
            return
        }
        Logger.d("Spotted ANR  ts: %s", timestamp)
        val anrTraceFull = insertSnapshotsIfAny(anrTrace, timestamp, snapshotStorage)
        crashStorage.save(
            ReportType.ANR,
            anrTraceFull.toByteArray(),
            CrashLoggerInternal.composeUploadBean(
                prevLaunchSystemState,
                tagsStorage.prevTags,
                timestamp = Date(timestamp),
                uptimeMs = uptimeMs(stateStorage.prevLaunchTs, timestamp)
            ),
            logs = logStorage.prevLogs
        )
    }

    private fun reportTombstone(
        stateStorage: SessionStateStorage,
        tagsStorage: TagsStorage,
        logStorage: LogStorage,
        crashStorage: CrashStorage,
        prevLaunchSystemState: SystemState,
        exitInfo: ApplicationExitInfo
    ) {
        val timestamp = exitInfo.timestamp
        val tombstone = try {
            val traceStream = exitInfo.traceInputStream
            // The tombstone is kept as raw bytes and saved unchanged, not decoded as text.
            traceStream?.use { it.readBytes() }
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
        if (tombstone == null || tombstone.isEmpty()) {
            Logger.w("Tombstone with empty trace. ${exitInfo.description}")
            return
        }
        Logger.d("Spotted TOMBSTONE  ts: %s", timestamp)
        crashStorage.save(
            ReportType.TOMBSTONE,
            tombstone,
            CrashLoggerInternal.composeUploadBean(
                prevLaunchSystemState,
                tagsStorage.prevTags,
                timestamp = Date(timestamp),
                uptimeMs = uptimeMs(stateStorage.prevLaunchTs, timestamp)
            ),
            logs = logStorage.prevLogs
        )
    }
}

internal fun uptimeMs(launchTs: Long, crashTs: Long): Long {
    // A non-positive launch timestamp means unknown and yields -1. For example, a launch at 1000
    // and a crash at 4500 give 3500.
    return if (launchTs > 0) crashTs - launchTs else -1L
}

internal fun insertSnapshotsIfAny(
    anrTrace: String,
    timestamp: Long,
    snapshotStorage: AnrSnapshotStorage
): String {
    val snapshots = snapshotStorage.readAll()
    // With no snapshots, or no place to insert them, the original trace is returned unchanged.
    if (snapshots.isEmpty()) {
        Logger.d("No main snapshots to attach")
        return anrTrace
    }

    val indexToInsert = indexToInsertSnapshots(anrTrace)
    if (indexToInsert < 0) {
        Logger.e("Unable to find where to insert snapshots")
        return anrTrace
    }
    return buildString {
        append(anrTrace, 0, indexToInsert)
        for (snap in snapshots) {
            // Each snapshot is written like a thread entry whose age is relative to the ANR. For
            // example, an ANR at 10000 and a snapshot at 9200 give "800ms before".
            append("\"SNAPSHOT main\" tid=1 (")
                .append(timestamp - snap.timestamp).append("ms before")
                .append(")\n")
            append(snap.stack).append('\n')
        }
        // The extra newline leaves a blank line between the snapshot block and the thread that
        // follows.
        append('\n')
        append(anrTrace, indexToInsert, anrTrace.length)
    }
}

// Snapshots go after the main thread block, or after the DALVIK THREADS header line when there is no main thread.
fun indexToInsertSnapshots(anrTrace: String): Int {
    val dalvikIdx = anrTrace.indexOf("\nDALVIK THREADS")
    if (dalvikIdx < 0) {
        return -1
    }
    // The main thread is searched for only after the DALVIK THREADS header.
    val mainIdx = anrTrace.indexOf("\n\"main\"", dalvikIdx)
    if (mainIdx < 0) {
        val nextIdx = anrTrace.indexOf("\n", dalvikIdx + 1)
        if (nextIdx < 0) return -1
        // Returns the index just past the header's line break.
        return nextIdx + 1
    }
    // The main block ends at a blank line followed by the next quoted thread name. Adding 2 skips
    // both newlines, so the insert lands on that thread's opening quote.
    val mainEnd = anrTrace.indexOf("\n\n\"", mainIdx + 1)
    if (mainEnd < 0) return -1
    return mainEnd + 2
}
