package ru.fenvalin.pf.feature.assistant.impl.ui

/**
 * Причина неудачи голосового ввода.
 */
enum class VoiceFailure {
    /**
     * Ordinals follow declaration order, so reordering changes them.
     */
    PERMISSION,

    NO_SPEECH,

    UNAVAILABLE,

    RECOGNITION,
}
