package ru.fenvalin.pf.feature.assistant.impl.ui

import android.speech.SpeechRecognizer

/** Маппинг кодов ошибок SpeechRecognizer в причину ошибки. */
internal fun voiceFailure(error: Int): VoiceFailure = when (error) {
    // Both count as NO_SPEECH, which never triggers the system fallback.
    SpeechRecognizer.ERROR_SPEECH_TIMEOUT,                        // 6
    SpeechRecognizer.ERROR_NO_MATCH -> VoiceFailure.NO_SPEECH     // 7
    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> VoiceFailure.PERMISSION // 9
    else -> VoiceFailure.RECOGNITION
}

/** Исключение при создании/запуске распознавателя: SecurityException — нет разрешения,
 *  иначе распознавание недоступно. */
internal fun voiceFailure(error: RuntimeException): VoiceFailure =
    if (error is SecurityException) VoiceFailure.PERMISSION else VoiceFailure.UNAVAILABLE

/** При провале распознавания на устройстве откатываемся на системное. Отказ в микрофоне
 *  и отсутствие речи так не обходим. */
internal fun fallsBackToSystem(onDevice: Boolean, failure: VoiceFailure): Boolean =
    onDevice && (failure == VoiceFailure.RECOGNITION || failure == VoiceFailure.UNAVAILABLE)
