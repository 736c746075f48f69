// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls.
package ru.ok.tracer.base.process

import android.content.Context

object ProcessUtils {
    fun getProcessName(context: Context): String? = context.applicationInfo.processName
}
