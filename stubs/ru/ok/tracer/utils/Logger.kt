// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls; it writes to logcat.
package ru.ok.tracer.utils

import android.util.Log

object Logger {
    private const val TAG = "Tracer"

    fun d(message: String, vararg args: Any?) {
        Log.d(TAG, message.format(*args))
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun e(error: Throwable) {
        Log.e(TAG, error.message, error)
    }
}
