package ru.fenvalin.pf.feature.assistant.impl.ui

import kotlinx.coroutines.flow.StateFlow

/**
 * Bundles the voice state with three control callbacks, none of which returns a result.
 */
class VoiceInput(
    val state: StateFlow<VoiceState>,
    val start: () -> Unit,
    val finish: () -> Unit,
    val cancel: () -> Unit,
)
