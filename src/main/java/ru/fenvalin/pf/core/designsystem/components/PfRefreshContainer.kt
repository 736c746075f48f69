/*
 * Wraps caller content in a pull-to-refresh container and draws a small circular indicator at the
 * top centre. The outer Box handles the pull gesture and calls onRefresh. The caller must then
 * drive the refreshing flag, because the indicator shows only that flag and never sets it itself.
 * The inner Box registers a vertical scroll source that consumes no delta (it returns 0f).
 * Unconsumed deltas pass up as nested scroll, so the pull still works when content cannot scroll.
 * The indicator either spins or shows static progress, depending on refreshing and reduced motion.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.pullToRefreshIndicator
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.designsystem.theme.rememberReducedMotion

/**
 * Обёртка для pull-to-refresh с собственным индикатором.
 *
 * Characteristics:
 * - Indicator uses the text color on the surface container
 * - Reduced motion через `rememberReducedMotion`
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PfRefreshContainer(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // One state instance feeds both the gesture modifier and the indicator modifier, so the
    // indicator's offset and distanceFraction follow the same pull.
    val state = rememberPullToRefreshState()
    Box(
        modifier = modifier.pullToRefresh(
            isRefreshing = refreshing,
            state = state,
            enabled = enabled,
            onRefresh = onRefresh,
        ),
    ) {
        // Content wrapped in scrollable to capture pull gesture
        Box(
            modifier = Modifier
                .fillMaxSize()
                .scrollable(
                    state = rememberScrollableState { 0f },
                    orientation = Orientation.Vertical,
                ),
        ) {
            content()
        }
        // Inspection mode (previews) counts as reduced motion, so previews draw the static
        // indicator instead of an animating spinner.
        val reducedMotion = rememberReducedMotion() || LocalInspectionMode.current
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                // Test tag is present only while refreshing
                .then(if (refreshing) Modifier.testTag("ds.refresh.indicator") else Modifier)
                .pullToRefreshIndicator(
                    state = state,
                    isRefreshing = refreshing,
                    containerColor = PfTheme.colors.surface,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Both branches use the same 22dp size, so switching between spinner and static arc
            // keeps the indicator's footprint unchanged.
            val indicatorModifier = Modifier.size(22.dp)
            // The indeterminate spinner appears only when refreshing is true and motion is
            // allowed. All other cases use the determinate branch below.
            if (refreshing && !reducedMotion) {
                CircularProgressIndicator(
                    modifier = indicatorModifier,
                    color = PfTheme.colors.text,
                    strokeWidth = 2.5.dp,
                )
            } else {
                // Determinate indicator: follows the pull distance, or stays at a fixed
                // value while refreshing and reports indeterminate progress in semantics.
                CircularProgressIndicator(
                    progress = { if (refreshing) 0.75f else state.distanceFraction.coerceIn(0f, 1f) },
                    modifier = indicatorModifier.clearAndSetSemantics {
                        // Existing semantics are cleared in every case. While merely pulling,
                        // nothing is exposed to accessibility. While refreshing, the static arc is
                        // announced as indeterminate progress. For the arc itself: a half pull
                        // gives fraction 0.5, a 1.3 overshoot is clamped to a full circle, and
                        // refreshing fixes it at 0.75.
                        if (refreshing) {
                            progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate
                            contentDescription = "Обновляем данные"
                        }
                    },
                    color = PfTheme.colors.text,
                    strokeWidth = 2.5.dp,
                )
            }
        }
    }
}
