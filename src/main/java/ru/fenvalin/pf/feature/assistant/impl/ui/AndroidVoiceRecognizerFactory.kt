/*
 * Builds voice recognizers on the platform speech service and reports whether on-device or system
 * recognition is present. create picks the on-device or regular SpeechRecognizer, wraps its
 * callbacks for the given listener, and returns a handle. The handle's start attaches that wrapper
 * and begins listening, while stop and destroy pass straight to the platform recognizer.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Wraps the platform [SpeechRecognizer] as a [VoiceRecognizer] and forwards its
 * callbacks to a [VoiceRecognizerListener].
 */
class AndroidVoiceRecognizerFactory(
    private val context: Context,
) : VoiceRecognizerFactory {
    /**
     * On-device recognition is queried only from API 33 (TIRAMISU) onward; on older devices this
     * returns false without calling the platform query.
     */
    override fun isOnDeviceAvailable(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            SpeechRecognizer.isOnDeviceRecognitionAvailable(context)

    override fun isSystemAvailable(): Boolean =
        SpeechRecognizer.isRecognitionAvailable(context)

    override fun create(onDevice: Boolean, listener: VoiceRecognizerListener): VoiceRecognizer {
        val recognizer = if (onDevice) {
            SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
        } else {
            SpeechRecognizer.createSpeechRecognizer(context)
        }
        // Only readiness, sound level, end of speech, errors and final results reach the listener;
        // speech start, raw buffers, partial results and events are dropped.
        val platformListener = object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) = listener.ready()
                override fun onBeginningOfSpeech() = Unit
                override fun onRmsChanged(rmsdB: Float) = listener.level(rmsdB)
                override fun onBufferReceived(buffer: ByteArray?) = Unit
                override fun onEndOfSpeech() = listener.end()
                override fun onError(error: Int) = listener.error(error)
                override fun onResults(results: Bundle?) {
                    // Keeps the first hypothesis only; a null bundle or a missing or empty list
                    // passes null to the listener.
                    val best = results
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull()
                    listener.results(best)
                }
                override fun onPartialResults(partialResults: Bundle?) = Unit
                override fun onEvent(eventType: Int, params: Bundle?) = Unit
            }
        return object : VoiceRecognizer {
            override fun start() {
                // The wrapper is attached on each start, so it is set before listening begins.
                recognizer.setRecognitionListener(platformListener)
                // Requests free-form Russian speech and asks the platform to prefer offline
                // recognition.
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
                recognizer.startListening(intent)
            }

            override fun stop() = recognizer.stopListening()
            override fun destroy() = recognizer.destroy()
        }
    }
}
