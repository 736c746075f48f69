/*
 * Declares five callbacks: level takes a float rmsDb, results takes nullable text, and error takes
 * an Int code.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

/** Колбэки распознавателя. */
interface VoiceRecognizerListener {
    fun ready()
    fun level(rmsDb: Float)
    fun end()
    fun results(text: String?)
    fun error(code: Int)
}
