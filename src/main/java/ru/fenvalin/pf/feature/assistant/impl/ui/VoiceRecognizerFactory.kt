/*
 * Declares creation of a recognizer tied to one listener, with a flag choosing on-device or not,
 * plus two availability checks.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

interface VoiceRecognizerFactory {
    fun create(onDevice: Boolean, listener: VoiceRecognizerListener): VoiceRecognizer

    fun isOnDeviceAvailable(): Boolean

    fun isSystemAvailable(): Boolean
}
