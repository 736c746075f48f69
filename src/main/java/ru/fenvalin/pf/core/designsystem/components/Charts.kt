/*
 * Draws animated Compose charts: a bar chart of value points, a single category row with a
 * percent-filled bar, and a helper that returns intro opacity. Each one asks
 * ChartIntroRegistry.claimIntro for a key: the chart id, or the chart id plus "#index" for a
 * category row. It plays its entrance animation only when that call returns true, and never calls
 * it under reduced motion. Later value changes animate over 250 ms, or snap under reduced motion.
 * Bar values are scaled by the largest absolute value into fractions of the canvas height,
 * measured from a baseline at the bottom or the middle.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.ChartIntroRegistry
import ru.fenvalin.pf.core.designsystem.theme.PfMotion
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.designsystem.theme.rememberReducedMotion

/**
 * Bar chart. Bars rise from the baseline (the middle when negative values are present); the column
 * at [highlight] and its label are accent-filled; points without a value draw no bar. Bars animate
 * on first appearance only per [chartId] (via [ChartIntroRegistry]).
 */
@Composable
fun PfBarChart(
    chartId: String,
    points: List<BarPoint>,
    modifier: Modifier = Modifier,
    highlight: Int = points.lastIndex,
    title: String? = null,
    height: Dp = 120.dp,
    showValues: Boolean = false,
    onPointClick: ((String) -> Unit)? = null,
    baselineHasNegative: Boolean? = null,
    /** Prefix of the test tag set on each clickable point. */
    pointTagPrefix: String = chartId,
) {
    val c = PfTheme.colors
    val reduced = rememberReducedMotion()
    // The intro decision is taken once per chartId and kept across recompositions. Under reduced
    // motion claimIntro is not called at all.
    val playIntro = remember(chartId) { if (reduced) false else ChartIntroRegistry.claimIntro(chartId) }
    // The divisor is at least 1, so small data is not stretched to full height. For example,
    // values [2, -6, null] give maxAbs 6 and targets [0.33, -1, 0], while values [0.2, 0.5] give
    // maxAbs 1 and keep their raw size. An empty list also gives 1.
    val maxAbs = (points.maxOfOrNull { abs(it.value ?: 0f) } ?: 0f).coerceAtLeast(1f)
    val targets = points.map { (it.value ?: 0f) / maxAbs }
    // The Animatables are keyed on point count and chartId, not on values. A same-size data change
    // keeps them and lets the effect below animate them to new targets. A size change rebuilds
    // them at their new resting values with no intro.
    val anims = remember(points.size, chartId) {
        points.map { Animatable(if (playIntro) 0f else (it.value ?: 0f) / maxAbs) }
    }
    // Consumed by the first effect run so later target changes don't replay the intro.
    val introPending = remember(chartId) { booleanArrayOf(playIntro) }
    // Keyed on the targets list by equality, so it restarts only when some normalised target
    // changes. A restart cancels the running child animations before relaunching from each bar's
    // current value.
    LaunchedEffect(targets) {
        val play = introPending[0]
        introPending[0] = false
        anims.forEachIndexed { i, a ->
            if (i >= targets.size) return@forEachIndexed
            launch {
                val t = targets[i]
                if (play) {
                    // The intro is staggered: bar i waits 30·i ms and runs for 500 + 30·i ms. Bar
                    // 3, for example, starts at 90 ms and ends at 680 ms.
                    delay(30L * i)
                    a.animateTo(t, tween(500 + 30 * i, easing = PfMotion.emphasizedDecelerate))
                } else {
                    // Updates after the intro snap under reduced motion and otherwise run a short
                    // 250 ms tween.
                    if (reduced) a.snapTo(t) else a.animateTo(t, tween(250, easing = PfMotion.standard))
                }
            }
        }
    }
    // One spoken string for the whole chart: title, colon, then "label, note, display" for each
    // point, joined by "; ". A point without a value reads the fixed no-data phrase instead of its
    // display text.
    val summary = buildString {
        append(title ?: "График")
        append(": ")
        append(
            points.joinToString("; ") { p ->
                listOfNotNull(
                    p.spokenLabel,
                    p.note,
                    if (p.value == null) "нет данных" else p.display,
                ).joinToString(", ")
            },
        )
    }
    // The chart is interactive only with a click callback and at least one selectable point.
    // Otherwise descendants are merged so the chart reads as the single summary; interactive
    // charts keep separate nodes per clickable column.
    val interactive = onPointClick != null && points.any { it.selectable }
    BoxWithConstraints(
        modifier =
            modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = !interactive) { contentDescription = summary },
    ) {
        // An interactive chart lays out at a touch-target pitch and scrolls horizontally, bringing
        // the revealed column into view; otherwise the chart fills the viewport.
        val scrollState = rememberScrollState()
        val gap = PfTheme.dimens.space2
        val density = LocalDensity.current
        // Widths are worked out in whole pixels because ScrollState.scrollTo takes an integer
        // pixel offset.
        val viewportPx = with(density) { maxWidth.roundToPx() }
        val pitchPx = with(density) { PfTheme.dimens.touch.roundToPx() }
        val gapPx = with(density) { gap.roundToPx() }
        val contentPx =
            if (interactive) {
                // Each column gets at least one touch target of width. With 10 points, a 48 px
                // pitch and an 8 px gap, the track is 480 + 72 = 552 px. That scrolls in a 400 px
                // viewport, but is widened to 600 px in a 600 px viewport.
                maxOf(viewportPx, points.size * pitchPx + (points.size - 1).coerceAtLeast(0) * gapPx)
            } else {
                viewportPx
            }
        val trackWidth = with(density) { contentPx.toDp() }
        val columnPx =
            if (points.isEmpty()) 0f else ((contentPx - (points.size - 1) * gapPx).toFloat() / points.size)
        // The column to reveal is the highlighted index when it is valid, otherwise the last point
        // with a value. If no point has a value the index is -1, revealKey becomes null, and no
        // scroll happens.
        val revealIndex = highlight.takeIf { it in points.indices } ?: points.indexOfLast { it.value != null }
        val revealKey = points.getOrNull(revealIndex)?.key
        // Rescrolls only when interactivity, the revealed point's key or the widths change, not on
        // every recomposition.
        LaunchedEffect(interactive, revealKey, viewportPx, trackWidth) {
            if (!interactive || revealKey == null) return@LaunchedEffect
            // Scrolls so the revealed column's right edge lands on the viewport's right edge.
            // Index 9 in the 48/8 px example ends at 10·48 + 9·8 = 552, giving an offset of 552 −
            // 400 = 152. Columns already in view clamp to 0.
            val columnEnd = (revealIndex + 1) * columnPx + revealIndex * gapPx
            scrollState.scrollTo((columnEnd - viewportPx).roundToInt().coerceAtLeast(0))
        }
        // A caller can pass baselineHasNegative to force or suppress the middle axis, so that
        // several charts can share one layout. Otherwise the data decides.
        val axisNegative = baselineHasNegative ?: points.any { (it.value ?: 0f) < 0f }
        // The baseline is a fraction of canvas height from the top: 1 is the bottom edge and 0.5
        // is the middle.
        val baseline = if (axisNegative) .5f else 1f
        val labelHeight = if (showValues) 20.dp else 0.dp
        val anyNote = points.any { it.note != null }
        val scrollModifier = if (interactive) Modifier.horizontalScroll(scrollState) else Modifier
        Row(
            modifier = scrollModifier.width(trackWidth),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            points.forEachIndexed { i, point ->
                val value = anims.getOrNull(i)?.value ?: 0f
                // The highlight defaults to the last index. An out-of-range highlight accents no
                // column, though the reveal above still falls back to the last valued point.
                val highlighted = i == highlight
                val barColor = if (highlighted) c.accent else c.borderStrong
                val barHalfFactor = if (axisNegative) .5f else 1f
                val barHeightFraction = abs(value) * barHalfFactor
                // With a middle axis, each half holds one unit of normalised value. Value 0.6
                // gives height 0.3 with its top at 0.2, and value -1 gives height 0.5 with its top
                // at the baseline, so it hangs down. Without negatives, 0.6 gives height 0.6 with
                // its top at 0.4.
                val barTopFraction = if (value >= 0f) baseline - barHeightFraction else baseline
                // Clicks are wired only for selectable points in an interactive chart. Other
                // columns stay plain and unfocusable.
                val pointClickable = if (interactive && point.selectable) onPointClick else null
                val columnModifier =
                    Modifier
                        .weight(1f)
                        .then(
                            if (pointClickable != null) {
                                // The test tag is "<prefix>.point.<key>", and the click reports
                                // the point's key, not its index.
                                Modifier
                                    .testTag("${pointTagPrefix}.point.${point.key}")
                                    .clickable(role = Role.Button) { pointClickable(point.key) }
                                    .semantics(mergeDescendants = true) {
                                        selected = highlighted
                                        contentDescription =
                                            listOfNotNull(point.spokenLabel, point.note, point.display).joinToString(", ")
                                    }
                            } else {
                                Modifier
                            },
                        )
                Column(
                    modifier = columnModifier,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The box is the bar height plus a label band. The canvas sits at its bottom,
                    // and the label's offset of height·barTop places it in the band directly above
                    // the bar's top edge, or above the baseline for a negative bar.
                    Box(modifier = Modifier.fillMaxWidth().height(height + labelHeight)) {
                        if (showValues) {
                            // The value label fades in once the bar passes 70% of its target.
                            val denom = targets.getOrNull(i)?.takeIf { it != 0f }
                            // Maps the bar's progress toward its target to opacity: 0.7 gives 0
                            // and 0.85 gives 0.5. A zero target has no bar to wait for, so its
                            // label shows at once.
                            val labelAlpha = if (denom == null) 1f else ((value / denom - .7f).coerceIn(0f, .3f)) / .3f
                            Text(
                                text = if (point.value == null) "" else point.display,
                                modifier =
                                    Modifier
                                        .align(Alignment.TopCenter)
                                        .offset { IntOffset(0, (height.toPx() * barTopFraction).roundToInt()) }
                                        .wrapContentWidth(Alignment.CenterHorizontally, unbounded = true),
                                color = (if (highlighted) c.accent else c.textMuted).copy(alpha = if (reduced) 1f else labelAlpha),
                                style = if (highlighted) PfTheme.type.hint.copy(fontWeight = FontWeight.SemiBold) else PfTheme.type.hint,
                                textAlign = TextAlign.Center,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                        Canvas(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(height)
                                    .align(Alignment.BottomCenter),
                        ) {
                            val h = size.height
                            val barHeight = barHeightFraction * h
                            val top = barTopFraction * h
                            val baselineY = h * baseline
                            val rTop = CornerRadius(8.dp.toPx())
                            val partial = point.partial
                            // A point without a value still takes its column, label and note, but
                            // draws no bar.
                            if (point.value == null) return@Canvas
                            if (partial) {
                                // The outline stroke is inset by half its width on each side so it
                                // stays inside the bar's bounds. For the same reason its height
                                // shrinks by the stroke width, never below zero.
                                val d = 2.dp.toPx()
                                drawRoundRect(
                                    color = barColor,
                                    topLeft = Offset(d / 2f, top + d / 2f),
                                    size = Size(size.width - d, (barHeight - d).coerceAtLeast(0f)),
                                    cornerRadius = rTop,
                                    style = Stroke(width = d),
                                )
                                // Snap the fill level to quarter steps.
                                val fillFraction = Math.round(point.partialFill.coerceIn(.25f, .75f) * 4f) / 4f
                                // The fill can only be a quarter, a half or three quarters. For
                                // example, 0.4 gives 1.6, which rounds to 2 and then 0.5; 0.1
                                // clamps to 0.25; 0.9 clamps to 0.75.
                                val fillHeight = barHeight * fillFraction
                                // The fill grows from the baseline: upward for positive values and
                                // downward for negative ones.
                                val fillTop = if (value >= 0f) baselineY - fillHeight else baselineY
                                val clip = Path().apply { addRoundRect(RoundRect(Rect(Offset(0f, top), Size(size.width, barHeight)), rTop)) }
                                // Clipping to the bar's rounded shape makes the fill's corners
                                // follow the outline's 8 dp radius.
                                clipPath(clip) {
                                    drawRect(color = barColor, topLeft = Offset(0f, fillTop), size = Size(size.width, fillHeight))
                                }
                            } else {
                                // A full-value bar is one solid rounded rectangle spanning the
                                // column width.
                                drawRoundRect(
                                    color = barColor,
                                    topLeft = Offset(0f, top),
                                    size = Size(size.width, barHeight),
                                    cornerRadius = rTop,
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(PfTheme.dimens.space1))
                    // Interactive charts allow labels two lines, because their touch-target pitch
                    // gives columns room. Static charts use one line.
                    Text(
                        text = point.label,
                        modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally, unbounded = true),
                        color = if (highlighted) c.accent else c.textMuted,
                        style = if (highlighted) PfTheme.type.hint.copy(fontWeight = FontWeight.SemiBold) else PfTheme.type.hint,
                        textAlign = TextAlign.Center,
                        softWrap = false,
                        maxLines = if (interactive) 2 else 1,
                    )
                    // Optional note under the label.
                    if (anyNote) {
                        // When any point has a note, every column emits a note row, with empty
                        // text where it has none. This keeps all columns the same height.
                        Spacer(modifier = Modifier.height(PfTheme.dimens.space1))
                        Text(
                            text = point.note ?: "",
                            modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally, unbounded = true),
                            color = c.textMuted,
                            style = PfTheme.type.hint,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Category bar row: icon tile + label + optional share + amount on one line and a thin
 * percent-filled bar below. A non-null [onClick] makes the row clickable and shows a trailing
 * chevron.
 */
@Composable
fun PfCategoryBar(
    chartId: String,
    index: Int,
    icon: String,
    label: String,
    amount: String,
    percent: Float,
    modifier: Modifier = Modifier,
    share: String? = null,
    /** Custom a11y description; falls back to label/amount/share. */
    spoken: String? = null,
    onClick: (() -> Unit)? = null,
) {
    val c = PfTheme.colors
    val reduced = rememberReducedMotion()
    // Each row claims its own intro key, so rows of one chart animate independently and are each
    // claimed once.
    val playIntro = remember(chartId) { if (reduced) false else ChartIntroRegistry.claimIntro("$chartId#$index") }
    // Rows without an intro start at their final percent, so a re-mount shows the bar filled
    // immediately.
    val anim = remember(chartId, index) { Animatable(if (playIntro) 0f else percent) }
    LaunchedEffect(percent) {
        when {
            // The intro branch runs only while the bar is still at 0. If percent changes
            // mid-intro, the restarted effect finds a non-zero value and takes the short 250 ms
            // tween instead.
            playIntro && anim.value == 0f -> {
                // The stagger is 40 ms per row, so row 5 starts its 500 ms rise after 200 ms.
                delay(40L * index)
                anim.animateTo(percent, tween(500, easing = PfMotion.emphasizedDecelerate))
            }
            reduced -> anim.snapTo(percent)
            else -> anim.animateTo(percent, tween(250, easing = PfMotion.standard))
        }
    }
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(PfTheme.dimens.radiusMd))
                .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
                .defaultMinSize(minHeight = PfTheme.dimens.touch)
                .semantics(mergeDescendants = true) {
                    // Without a custom description, the row reads label, amount, and the share
                    // followed by a fixed suffix word.
                    contentDescription =
                        spoken ?: listOfNotNull(label, amount, share?.let { "$it расходов" }).joinToString(", ")
                },
        horizontalArrangement = Arrangement.spacedBy(PfTheme.dimens.space3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PfIconTile(icon = icon)
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(PfTheme.dimens.space2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = c.text,
                    style = PfTheme.type.body,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The share appears only when given. Tabular figures keep the share and amount
                // digits the same width across rows.
                if (share != null) {
                    Text(
                        text = share,
                        color = c.textMuted,
                        style = PfTheme.type.body.copy(fontFeatureSettings = "tnum"),
                        maxLines = 1,
                    )
                }
                Text(
                    text = amount,
                    color = c.text,
                    style = PfTheme.type.body.copy(fontWeight = FontWeight.SemiBold, fontFeatureSettings = "tnum"),
                    maxLines = 1,
                )
            }
            Spacer(modifier = Modifier.height(PfTheme.dimens.space1))
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(PfTheme.dimens.radiusFull)),
            ) {
                // The full-width track under the fill, in the border colour.
                Box(modifier = Modifier.fillMaxWidth().height(8.dp).background(c.border))
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth(anim.value.coerceIn(0f, 1f))
                            .height(8.dp)
                            .background(c.accent, RoundedCornerShape(PfTheme.dimens.radiusFull)),
                )
            }
        }
        // The chevron appears only when the row is clickable.
        if (onClick != null) {
            // Trailing chevron marks the row as clickable.
            PfIcon(
                name = "chevron-right",
                size = 18.dp,
                tint = c.textFaint,
            )
        }
    }
}

/**
 * One-shot intro opacity for the chart [chartId]: fades 0→1 on first appearance only and is
 * instant under reduced motion or on re-mount.
 */
@Composable
fun rememberIntroAlpha(chartId: String): Float {
    val reduced = rememberReducedMotion()
    val play = remember(chartId) { if (reduced) false else ChartIntroRegistry.claimIntro(chartId) }
    // Starts transparent only when this call claimed the intro; otherwise, including under reduced
    // motion, it starts fully opaque.
    val alpha = remember(chartId) { Animatable(if (play) 0f else 1f) }
    LaunchedEffect(chartId) {
        // Animates only from below 1, so an already-opaque alpha does nothing. The effect is keyed
        // on chartId and runs once for each id.
        if (alpha.value < 1f) alpha.animateTo(1f, tween(300, easing = PfMotion.standard))
    }
    // Reading the Animatable's value during composition makes the caller recompose on each frame
    // of the 300 ms fade.
    return alpha.value
}
