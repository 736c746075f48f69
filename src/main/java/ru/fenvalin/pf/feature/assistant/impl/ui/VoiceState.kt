/*
 * Voice-input snapshot; active holds only in PREPARING, LISTENING and RECOGNIZING, which gates
 * VoiceSession callbacks.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

data class VoiceState(
    val phase: VoicePhase = VoicePhase.IDLE,
    val level: Float = 0f,
    val failure: VoiceFailure? = null,
) {
    val active: Boolean
        get() = phase in listOf(VoicePhase.PREPARING, VoicePhase.LISTENING, VoicePhase.RECOGNIZING)
}
