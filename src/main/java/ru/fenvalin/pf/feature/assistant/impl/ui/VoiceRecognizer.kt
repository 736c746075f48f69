/*
 * Declares a recognizer that is driven by three calls: start, stop and destroy.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

interface VoiceRecognizer {
    fun start()
    fun stop()
    fun destroy()
}
