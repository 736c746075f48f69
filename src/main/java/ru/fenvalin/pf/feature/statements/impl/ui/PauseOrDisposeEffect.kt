package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult

// Pauses the view model when the screen pauses or leaves composition.
class PauseOrDisposeEffect(
    private val viewModel: HistoryViewModel,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Called on ON_PAUSE, or on disposal if the screen leaves composition first.
     */
    override fun runPauseOrOnDisposeEffect() {
        viewModel.pause()
    }
}
