// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls; nothing is collected or sent.
package ru.ok.tracer

object Tracer {
    fun setUserId(userId: String?) {}

    fun setKey(key: String, value: String?) {}
}

enum class Severity { WARNING, ERROR, FATAL }

interface TracerConfiguration

interface HasTracerConfiguration {
    fun getTracerConfiguration(): List<TracerConfiguration>
}

class CoreTracerConfiguration private constructor() : TracerConfiguration {
    class Builder {
        fun setDebugUpload(debugUpload: Boolean) = this

        fun build() = CoreTracerConfiguration()
    }
}

/** The device and app state a report is filed with. */
class SystemState
