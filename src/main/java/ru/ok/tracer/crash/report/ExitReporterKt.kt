@file:JvmName("ExitReporterKt")

package ru.ok.tracer.crash.report

import ru.ok.tracer.utils.Logger

internal fun uptimeMs(launchTs: Long, crashTs: Long): Long {
    // A launchTs of zero or less means unknown, and -1 marks the uptime as unknown; launch 1000
    // and crash 4500 give 3500.
    return if (launchTs > 0) crashTs - launchTs else -1L
}

internal fun insertSnapshotsIfAny(
    anrTrace: String,
    timestamp: Long,
    snapshotStorage: AnrSnapshotStorage
): String {
    val snapshots = snapshotStorage.readAll()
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
            append("\"SNAPSHOT main\" tid=1 (")
                .append(timestamp - snap.timestamp).append("ms before")
                .append(")\n")
            append(snap.stack).append('\n')
        }
        // Blank line keeps the snapshots separated from the next thread block.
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
    val mainIdx = anrTrace.indexOf("\n\"main\"", dalvikIdx)
    if (mainIdx < 0) {
        val nextIdx = anrTrace.indexOf("\n", dalvikIdx + 1)
        if (nextIdx < 0) return -1
        return nextIdx + 1
    }
    val mainEnd = anrTrace.indexOf("\n\n\"", mainIdx + 1)
    if (mainEnd < 0) return -1
    // Skipping "\n\n" places the insertion at the quote that opens the next thread.
    return mainEnd + 2
}
