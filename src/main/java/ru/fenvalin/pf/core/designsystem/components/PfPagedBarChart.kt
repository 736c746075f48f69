/*
 * Draws a horizontally scrolling row of bars, one column per point, each scaled against the
 * largest absolute value, with a label under it. Two effects share the scroll state and the
 * revealed flag: the first positions the row through scrollToRevealedBar and then sets revealed,
 * and only after that does the second report edges, so the starting position at zero is not taken
 * for reaching the older end. Each bar's height lives in its own Animatable, handed to
 * animateBarColumn whenever its key or target changes.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.math.abs
import ru.fenvalin.pf.core.designsystem.theme.ChartIntroRegistry
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.designsystem.theme.rememberReducedMotion

/**
 * Horizontally scrolling bar chart for paged data. It first scrolls [selectedKey] (or the last
 * bar) into the middle; afterwards, each time the scroll reaches the start or the end it calls
 * [onReachEdge] with `true` (older) or `false` (newer). Selectable bars call [onPointClick].
 */
@Composable
fun PfPagedBarChart(
    chartId: String,
    points: List<BarPoint>,
    selectedKey: String?,
    height: Dp,
    onPointClick: (String) -> Unit,
    onReachEdge: (older: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    val reduced = rememberReducedMotion()
    // Decided once per chartId; with reduced motion the && short-circuits, so claimIntro is not
    // called at all.
    val entering = remember(chartId) { !reduced && ChartIntroRegistry.claimIntro(chartId) }
    // The floor of 1 avoids dividing by zero for an empty list or all-null values and keeps values
    // below 1 from being stretched: values [50, -100, 25] give maxAbs 100 and targets [0.5, -1,
    // 0.25], while a lone 0.2 stays at 0.2.
    val maxAbs = (points.maxOfOrNull { abs(it.value ?: 0f) } ?: 0f).coerceAtLeast(1f)
    val targets = points.map { (it.value ?: 0f) / maxAbs }
    val negative = targets.any { it < 0f }
    // With any negative target the baseline moves to the middle of the canvas so bars can grow up
    // or down; otherwise bars stand on the bottom edge.
    val baseline = if (negative) .5f else 1f
    val scroll = rememberScrollState()
    var revealed by remember(chartId) { mutableStateOf(false) }
    // The edge collector lives as long as the scroll state, so it reads the handler through this
    // updated state to reach the latest lambda without restarting.
    val reachEdge by rememberUpdatedState(onReachEdge)
    // With no selection the last bar is the scroll target; an index of -1 means the key is absent,
    // which the helper learns from its first argument.
    val targetKey = selectedKey ?: points.lastOrNull()?.key
    val target = points.indexOfFirst { it.key == targetKey }
    val density = LocalDensity.current
    val columnPx = with(density) { d.touch.toPx() }
    val gapPx = with(density) { d.space2.roundToPx() }
    LaunchedEffect(scroll) {
        snapshotFlow {
            when {
                // No edge is reported until the initial scroll is done, nor while maxValue is
                // still Int.MAX_VALUE, the value ScrollState holds before the row has been
                // measured.
                !revealed || scroll.maxValue == Int.MAX_VALUE -> null
                // The start is checked first, so a row no wider than the viewport (maxValue 0)
                // reports the older edge. distinctUntilChanged makes each arrival fire once;
                // scrolling away yields null, so coming back fires again.
                scroll.value <= 0 -> true
                scroll.value >= scroll.maxValue -> false
                else -> null
            }
        }.distinctUntilChanged().collect { older -> if (older != null) reachEdge(older) }
    }
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val viewportPx = constraints.maxWidth
        // Re-runs when the target key or the available width changes, so the row is positioned
        // again after a resize.
        LaunchedEffect(targetKey, viewportPx) {
            scrollToRevealedBar(target >= 0, targetKey, target, columnPx, gapPx, viewportPx, scroll)
            revealed = true
        }
        Row(Modifier.horizontalScroll(scroll), horizontalArrangement = Arrangement.spacedBy(d.space2)) {
            points.forEachIndexed { i, point ->
                val fraction = remember(point.key) { Animatable(if (entering) 0f else targets[i]) }
                LaunchedEffect(point.key, targets[i]) { animateBarColumn(entering, targets, i, fraction, reduced) }
                // Highlighting follows selectedKey only, so when it is null the row still scrolls
                // to the last bar but no bar is highlighted.
                val highlighted = point.key == selectedKey
                val color = if (highlighted) c.accent else c.borderStrong
                Column(
                    Modifier
                        .width(d.touch)
                        .then(
                            if (point.selectable) {
                                Modifier
                                    .testTag("$chartId.point.${point.key}")
                                    .clickable(role = Role.Button) { onPointClick(point.key) }
                            } else {
                                Modifier
                            },
                        )
                        .semantics(mergeDescendants = true) {
                            selected = highlighted
                            contentDescription = listOfNotNull(point.spokenLabel, point.note, point.display).joinToString(", ")
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Canvas(Modifier.fillMaxWidth().height(height)) {
                        if (point.value == null) return@Canvas
                        val v = fraction.value
                        // The bar's share of the height is halved when the baseline is in the
                        // middle: on a 200px canvas with negatives, v 0.5 gives 50px from 50 to
                        // 100, and v -1 gives 100px from the baseline at 100 down to 200.
                        val barHeight = abs(v) * (if (negative) .5f else 1f) * size.height
                        val top = if (v >= 0f) baseline * size.height - barHeight else baseline * size.height
                        val radius = CornerRadius(8.dp.toPx())
                        // A partial bar draws the full outline and fills from the baseline only
                        // the partialFill share, clamped to 0..1: an 80px bar with partialFill
                        // 0.25 gets a 20px fill.
                        if (point.partial) {
                            val fill = barHeight * point.partialFill.coerceIn(0f, 1f)
                            drawRoundRect(color, Offset(0f, top), Size(size.width, barHeight), radius, style = Stroke(2.dp.toPx()))
                            val fillTop = if (v >= 0f) baseline * size.height - fill else baseline * size.height
                            drawRoundRect(color, Offset(0f, fillTop), Size(size.width, fill), radius)
                        } else {
                            drawRoundRect(color, Offset(0f, top), Size(size.width, barHeight), radius)
                        }
                    }
                    Text(
                        point.label,
                        color = if (highlighted) c.accent else c.textMuted,
                        style = PfTheme.type.hint,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}
