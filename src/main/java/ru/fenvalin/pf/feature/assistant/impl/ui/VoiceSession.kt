/*
 * Drives one voice-input attempt through PREPARING, LISTENING and RECOGNIZING to the default state
 * or ERROR, published as a StateFlow. begin issues a generation id that each callback must pass
 * back, and stale ids or calls made after the attempt is inactive are ignored. Calls go in the
 * order ready, finish, then result or fail.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class VoiceSession {

    private val mutableState = MutableStateFlow(VoiceState())

    val state: StateFlow<VoiceState> = mutableState.asStateFlow()

    // Id of the current session; callbacks from earlier sessions are ignored.
    private var generation = 0

    /**
     * Returns null while an attempt is active, so a second start cannot reset it.
     */
    fun begin(): Int? =
        if (state.value.active) null
        else {
            mutableState.value = VoiceState(phase = VoicePhase.PREPARING)
            generation += 1
            generation
        }

    fun accepts(id: Int): Boolean = generation == id && state.value.active

    fun ready(id: Int): Boolean =
        if (!accepts(id) || state.value.phase != VoicePhase.PREPARING) false
        else {
            mutableState.value = VoiceState(phase = VoicePhase.LISTENING)
            true
        }

    fun level(id: Int, rms: Float) {
        if (!accepts(id) || state.value.phase != VoicePhase.LISTENING) return
        // Maps the RMS value to 0..1; non-finite input counts as silence.
        val normalized = if (rms.isFinite()) ((rms + 2f) / 12f).coerceIn(0f, 1f) else 0f
        mutableState.value = state.value.copy(level = normalized)
    }

    fun finish(id: Int): Boolean =
        if (!accepts(id) || state.value.phase != VoicePhase.LISTENING) false
        else {
            mutableState.value = VoiceState(phase = VoicePhase.RECOGNIZING)
            true
        }

    /**
     * Accepted in any active phase. Blank or null text gives a NO_SPEECH error and returns null;
     * otherwise it returns the trimmed text and resets the state.
     */
    fun result(id: Int, text: String?): String? {
        if (!accepts(id)) return null
        val normalized = text?.trim()?.takeIf(String::isNotEmpty)
        mutableState.value = if (normalized == null) {
            VoiceState(phase = VoicePhase.ERROR, failure = VoiceFailure.NO_SPEECH)
        } else {
            VoiceState()
        }
        return normalized
    }

    fun fail(id: Int, failure: VoiceFailure) {
        if (!accepts(id)) return
        mutableState.value = VoiceState(phase = VoicePhase.ERROR, failure = failure)
    }

    /**
     * Works in any phase, and bumping generation makes every earlier id stale.
     */
    fun cancel() {
        generation += 1
        mutableState.value = VoiceState()
    }
}
