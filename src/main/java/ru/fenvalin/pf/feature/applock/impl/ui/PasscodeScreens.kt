package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.compose.foundation.ScrollState

/**
 * Scrolls the screen to [maximum]; nothing happens while [maximum] is still `Int.MAX_VALUE`
 * (the scroll range has not been measured yet).
 */
private suspend fun scrollToMaximum(introductionScroll: ScrollState, maximum: Int) {
    // Int.MAX_VALUE marks a range not yet measured; any other value is a real scroll offset.
    if (maximum != Int.MAX_VALUE) {
        introductionScroll.scrollTo(maximum)
    }
}
