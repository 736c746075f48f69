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
        // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from API 30, so older
        // devices report nothing.
        if (Build.VERSION.SDK_INT < 30) return emptyList()

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val exitReasons = try {
            // A pid of 0 and a maxNum of 0 ask for all recorded exits of the package, with no
            // count limit.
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
        // Every saved report needs the previous launch's system state, so without it all exits are
        // dropped.
        if (prevLaunchSystemState == null) {
            Logger.w("No prevSystemState")
            return
        }

        for (exitInfo in exitInfos) {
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
                // A native crash's tombstone is readable through traceInputStream only from API
                // 31, so on API 30 native crashes are skipped.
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
        // The trace stream may be null or fail to read; either case counts as an empty trace and
        // the ANR is not saved.
        val anrTrace = try {
            val traceStream = exitInfo.traceInputStream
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
            // The tombstone is kept as raw bytes and not decoded as text.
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
