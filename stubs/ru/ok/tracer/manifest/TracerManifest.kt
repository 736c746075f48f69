// Stand-in for the Tracer crash-reporting SDK (ru.ok.tracer), which no registry serves:
// only the members this project calls.
package ru.ok.tracer.manifest

interface TracerManifest {
    fun isDisabled(): Boolean
    fun applicationId(): String
    fun namespace(): String
    fun buildUuid(): String?
    fun versionName(): String
    fun longVersionCode(): Long
    fun appToken(): String
    fun environment(): String
}
