/*
 * Result object for a resume/pause lifecycle effect; it keeps the effect scope it was given, and
 * its pause-or-dispose callback runs no statements.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

private class PauseOrDisposeResult(
        private val scope: LifecycleResumePauseEffectScope
) : LifecyclePauseOrDisposeEffectResult {

    override fun runPauseOrOnDisposeEffect() {
    }

}
