/*
 * Jetpack Compose row components for list screens, all styled from the colors, dimens and type
 * that PfTheme provides during composition. The settings-style row and the label/value data row
 * both pass a text block and a trailing slot to FlexShrinkPair, a custom two-slot layout that
 * decides how wide each slot may be when space runs short. Each row component accepts an optional
 * click handler and, when one is given, adds a clickable modifier with an accessibility role.
 * Divider lines, merged semantics and heading markers let screen readers read each row or header
 * as one unit.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Rounded accent icon square used at the start of list rows. */
@Composable
fun PfIconTile(icon: String, modifier: Modifier = Modifier, small: Boolean = false) {
    // The small flag switches both the edge length (fixed 36dp instead of the theme tile size) and
    // the corner radius (radiusSm instead of radiusMd), so small tiles stay proportionally
    // rounded.
    val size = if (small) 36.dp else PfTheme.dimens.tile
    val radius = if (small) PfTheme.dimens.radiusSm else PfTheme.dimens.radiusMd
    // The icon has a null content description, so the tile is decorative, and the surrounding
    // row's text is what gets announced.
    Box(
        modifier = modifier
            .size(size)
            .background(PfTheme.colors.accentSoft, RoundedCornerShape(radius)),
        contentAlignment = Alignment.Center,
    ) { PfIcon(icon, contentDescription = null, size = PfTheme.dimens.iconMd, tint = PfTheme.colors.accent) }
}

/**
 * Draws a full-width 1dp line; any horizontal inset comes from the caller's modifier, as the list
 * rows do with space4 padding.
 */
@Composable
fun PfDivider(modifier: Modifier = Modifier, strong: Boolean = false) {
    val color = if (strong) PfTheme.colors.borderStrong else PfTheme.colors.border
    Box(modifier.fillMaxWidth().height(1.dp).background(color))
}

/**
 * Picks exactly one trailing slot, in this order: trailing, then a switch when switchChecked is
 * non-null, then value, then the chevron, else nothing. chevron defaults to true only for
 * clickable rows with the DEFAULT tone, and the default is ignored whenever an earlier slot wins.
 */
@Composable
fun PfListRow(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    description: String? = null,
    value: String? = null,
    valueLabel: String? = null,
    valueAccent: Boolean = false,
    tone: RowTone = RowTone.DEFAULT,
    onClick: (() -> Unit)? = null,
    chevron: Boolean = onClick != null && tone == RowTone.DEFAULT,
    switchChecked: Boolean? = null,
    onSwitch: ((Boolean) -> Unit)? = null,
    divider: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // A row counts as a switch row whenever switchChecked is non-null, even without onSwitch; such
    // a row still shows the switch but falls through to the onClick branch below.
    val isSwitch = switchChecked != null
    // A switch row toggles from anywhere on the row; otherwise the row is a button when clickable.
    val clickMod = when {
        // With a switch and a handler, a tap anywhere on the row sends the inverted state.
        // isSwitch guarantees switchChecked is non-null here. The lambda is remembered per
        // onSwitch and switchChecked, so it always inverts the current value. The row also
        // carries the on/off state, since the inner switch has no handler and reports none.
        isSwitch && onSwitch != null -> Modifier.clickable(
            role = Role.Switch, onClick = remember(onSwitch, switchChecked) {
                { onSwitch(!switchChecked!!) }
            },
        ).semantics { toggleableState = ToggleableState(switchChecked == true) }
        // Reached for plain clickable rows and for switch rows with no onSwitch handler; with no
        // onClick either, the row gets no click handling.
        onClick != null -> Modifier.clickable(role = Role.Button, onClick = onClick)
        else -> Modifier
    }
    // The divider sits outside the Row, so it is not part of the clickable area or its ripple.
    Column(modifier) {
        // BoxWithConstraints supplies the full row width as the end slot's cap; FlexShrinkPair
        // also caps the end slot at its own narrower width, so the tighter limit wins.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // clickMod comes before the padding, so the touch target and ripple cover the padded
            // area. defaultMinSize keeps the row at least d.row tall before the padding is added
            // inside it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(clickMod)
                    .defaultMinSize(minHeight = d.row)
                    .padding(horizontal = d.space4, vertical = d.space3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tile and its spacer appear only when an icon is given, so rows without an
                // icon start the title at the padding edge.
                icon?.let {
                    PfIconTile(it)
                    Spacer(Modifier.width(d.space3))
                }
                // weight(1f) gives the pair whatever width is left after the optional tile and
                // spacer.
                FlexShrinkPair(
                    modifier = Modifier.weight(1f),
                    gap = d.space3,
                    endMaxWidth = this@BoxWithConstraints.maxWidth,
                    start = {
                        Column {
                            // Any tone other than DEFAULT draws the title in the accent color.
                            Text(
                                title,
                                color = if (tone == RowTone.DEFAULT) c.text else c.accent,
                                style = PfTheme.type.body,
                            )
                            description?.let {
                                Text(it, color = c.textMuted, style = PfTheme.type.caption)
                            }
                        }
                    },
                    end = when {
                        // A caller-supplied trailing slot wins over the switch, value and chevron
                        // even when those are also set.
                        trailing != null -> trailing
                        // Checked state is shown only; with onCheckedChange null the switch adds
                        // no click handling of its own, so taps go to the row's clickable.
                        isSwitch -> {
                            {
                                // The row itself handles the toggle.
                                Switch(
                                    checked = switchChecked == true,
                                    onCheckedChange = null,
                                )
                            }
                        }
                        // The value is limited to one line with an ellipsis, so when
                        // FlexShrinkPair narrows the end slot the text is cut rather than wrapped.
                        value != null -> {
                            {
                                Text(
                                    value,
                                    modifier = Modifier.semantics {
                                        // contentDescription is set only when valueLabel is given;
                                        // otherwise the visible value text is what is announced.
                                        valueLabel?.let {
                                            contentDescription = it
                                        }
                                    },
                                    color = if (valueAccent) c.accent else c.textMuted,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = PfTheme.type.body,
                                )
                            }
                        }
                        // The chevron is decorative (null description), since the row's Button
                        // role already signals that it can be tapped.
                        chevron -> {
                            {
                                PfIcon(
                                    "chevron",
                                    contentDescription = null,
                                    size = d.iconMd,
                                    tint = c.textFaint,
                                )
                            }
                        }
                        else -> null
                    },
                )
            }
        }
        // The divider is inset by space4 on both sides, matching the row's horizontal padding.
        if (divider) {
            PfDivider(Modifier.padding(horizontal = d.space4))
        }
    }
}

/**
 * Two slots side by side: the start slot at the start edge, the end slot at the end edge, both
 * vertically centered. When their natural widths plus [gap] exceed the available width, the
 * overflow is taken from the end slot in proportion to its share of the combined width (never
 * below its min intrinsic width), and the start slot gets what remains. The end slot is capped
 * at [endMaxWidth].
 */
@Composable
internal fun FlexShrinkPair(
    modifier: Modifier,
    gap: Dp,
    endMaxWidth: Dp,
    start: @Composable () -> Unit,
    end: @Composable (() -> Unit)?,
) {
    // A missing end slot is replaced by an empty composable, so the policy always gets two
    // measurable lists; for that lambda measurables[1] is empty.
    val contents: List<@Composable () -> Unit> = listOf(start, end ?: {})
    // The policy is rebuilt only when gap or endMaxWidth changes; the slot lambdas are content and
    // do not affect it.
    val measurePolicy = remember(gap, endMaxWidth) {
        MultiContentMeasurePolicy { measurables, constraints ->
            val startRaw = measurables[0]
            val endRaw = measurables[1]
            val totalWidth = constraints.maxWidth
            // The gap is reserved only when the end slot emitted something, so a row without a
            // trailing item gives the start slot the full width.
            val gapPx = if (endRaw.isNotEmpty()) gap.roundToPx() else 0
            val startWant = startRaw.firstOrNull()?.maxIntrinsicWidth(constraints.maxHeight) ?: 0
            // The end slot can never ask for more than the pair's own width, even if endMaxWidth
            // is larger.
            val endCap = minOf(
                endMaxWidth.roundToPx(),
                totalWidth,
            )
            // endWant is the end slot's single-line preferred width, clamped to endCap; 0 when
            // there is no end slot.
            val endWant = endRaw.firstOrNull()
                ?.let { minOf(it.maxIntrinsicWidth(constraints.maxHeight), endCap) } ?: 0
            // endMin is the floor used when shrinking: the widest unbreakable piece (for text,
            // roughly the longest word), also clamped to endCap.
            val endMin = endRaw.firstOrNull()
                ?.let { minOf(it.minIntrinsicWidth(constraints.maxHeight), endCap) } ?: 0
            // Example: totalWidth 300, startWant 200, gap 12, endWant 150 gives overflow 62; zero
            // or negative means both slots fit at their preferred widths.
            val overflow = startWant + gapPx + endWant - totalWidth
            // The zero-sum check also guards the division below when both slots want no width.
            val (startW, endW) = if (overflow <= 0 || startWant + endWant == 0) {
                startWant to endWant
            } else {
                // Long arithmetic keeps overflow times endWant from overflowing Int. With the
                // numbers above: 62 * 150 / 350 = 26 px taken from the end slot.
                val endShrink = overflow.toLong() * endWant / (startWant + endWant)
                // 150 - 26 = 124, raised to endMin if that is larger, so an end slot whose endMin
                // is 130 keeps 130.
                val endTarget = (endWant - endShrink.toInt()).coerceAtLeast(endMin)
                // The start slot takes the rest: 300 - 12 - 124 = 164, so it loses 36 px. It is
                // clamped at 0 when the end slot's floor leaves nothing.
                val startTarget = (totalWidth - gapPx - endTarget).coerceAtLeast(0)
                startTarget to endTarget
            }
            // Only a max width is imposed, with min width 0, so a slot may measure narrower than
            // its share.
            val startPlaceable = startRaw.firstOrNull()?.measure(
                Constraints(maxWidth = startW, maxHeight = constraints.maxHeight),
            )
            val endPlaceable = endRaw.firstOrNull()?.measure(
                Constraints(maxWidth = endW, maxHeight = constraints.maxHeight),
            )
            // The height is the taller slot or the incoming min height, whichever is largest, so a
            // minimum passed down through the modifier chain (such as defaultMinSize) is kept.
            val height = maxOf(
                startPlaceable?.height ?: 0,
                maxOf(endPlaceable?.height ?: 0, constraints.minHeight),
            )
            // The layout always takes the full available width, which is what lets the end slot
            // sit flush against the end edge.
            layout(totalWidth, height) {
                // placeRelative mirrors x in right-to-left layouts, so the start slot stays on the
                // leading side; both slots are centered vertically within the shared height.
                startPlaceable?.placeRelative(0, (height - startPlaceable.height) / 2)
                // x is totalWidth minus the end slot's width, so a slot narrower than its share
                // still touches the end edge, and any spare width falls between the two slots.
                endPlaceable?.placeRelative(
                    totalWidth - endPlaceable.width,
                    (height - endPlaceable.height) / 2,
                )
            }
        }
    }
    Layout(
        contents = contents,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Label/value pair with no horizontal padding. total adds a strong divider above, bolds the value,
 * uses bodyStrong for the label and suppresses the bottom divider. amount limits the value to one
 * line; otherwise it may wrap inside the width FlexShrinkPair gives it.
 */
@Composable
fun PfDataRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    sublabel: String? = null,
    tone: ValueTone = ValueTone.DEFAULT,
    valueLabel: String? = null,
    total: Boolean = false,
    amount: Boolean = false,
    onClick: (() -> Unit)? = null,
    divider: Boolean = true,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // DEFAULT and any other tone not listed fall back to the normal text color.
    val valueColor = when (tone) {
        ValueTone.POSITIVE -> c.positive
        ValueTone.MUTED -> c.textMuted
        else -> c.text
    }
    // The tnum feature turns on tabular figures, so digits take equal widths and amounts in
    // stacked rows line up.
    val valueStyle = PfTheme.type.body.copy(
        fontWeight = if (total) FontWeight.Bold else FontWeight.SemiBold,
        fontFeatureSettings = "tnum",
    )
    Column(modifier) {
        if (total) PfDivider(strong = true)
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Unlike PfListRow, the click modifier goes on the pair itself, before the padding and
            // min height, so the whole padded row is the touch target.
            val clickMod = if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier
            FlexShrinkPair(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(clickMod)
                    .defaultMinSize(minHeight = d.row)
                    .padding(vertical = d.space3),
                gap = d.space3,
                endMaxWidth = maxWidth,
                start = {
                    Column {
                        // The label switches to bodyStrong on total rows to match the bold value.
                        Text(
                            label,
                            color = c.text,
                            style = if (total) PfTheme.type.bodyStrong else PfTheme.type.body,
                        )
                        sublabel?.let {
                            Text(it, color = c.textMuted, style = PfTheme.type.caption)
                        }
                    }
                },
                end = {
                    Text(
                        value,
                        modifier = Modifier.semantics {
                            // As in PfListRow, valueLabel replaces what is announced for the value
                            // only when given.
                            valueLabel?.let {
                                contentDescription = it
                            }
                        },
                        color = valueColor,
                        style = valueStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (amount) 1 else Int.MAX_VALUE,
                    )
                },
            )
        }
        // A total row already has the strong divider above it, so it never draws a bottom one.
        if (divider && !total) PfDivider()
    }
}

/**
 * A transaction group: an uppercase overline header (marked as a heading) followed by [content].
 * The first group has no top gap; later groups get `space4` above the header.
 * [content] is a column of [PfTransactionRow]s.
 */
@Composable
fun PfTransactionGroup(
    label: String,
    modifier: Modifier = Modifier,
    first: Boolean = false,
    content: @Composable () -> Unit,
) {
    Column(modifier.fillMaxWidth()) {
        // Group header as an uppercase overline.
        Text(
            label.uppercase(),
            color = PfTheme.colors.textFaint,
            style = PfTheme.type.overline,
            modifier = Modifier
                .padding(top = if (first) 0.dp else PfTheme.dimens.space4)
                .semantics { heading() },
        )
        // content follows the header directly, with no extra spacing; any gap between rows comes
        // from the rows themselves.
        content()
    }
}

/**
 * One transaction row: a start icon tile + title/subtitle block on the flexible side, the
 * amount + an optional note stacked on the end side, vertically centered.
 * [income] colours the amount "positive"; [muted] dims it.
 */
@Composable
fun PfTransactionRow(
    icon: String,
    title: String,
    subtitle: String,
    amount: String,
    modifier: Modifier = Modifier,
    income: Boolean = false,
    muted: Boolean = false,
    note: String? = null,
    onClick: (() -> Unit)? = null,
    divider: Boolean = false,
) {
    Column(modifier.fillMaxWidth()) {
        // All layout lives in the private body; this wrapper only adds the optional divider, which
        // is off by default unlike the other rows.
        TransactionRowBody(icon, title, subtitle, amount, income, muted, note, onClick)
        if (divider) PfDivider()
    }
}

/**
 * The row is clipped to radiusMd before clickable, so the ripple has rounded corners.
 * mergeDescendants makes screen readers read title, subtitle, amount and note as one node, and the
 * minimum height is a fixed 64dp instead of d.row.
 */
@Composable
private fun TransactionRowBody(
    icon: String,
    title: String,
    subtitle: String,
    amount: String,
    income: Boolean,
    muted: Boolean,
    note: String?,
    onClick: (() -> Unit)?,
) {
    val c = PfTheme.colors
    val clickMod = if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PfTheme.dimens.radiusMd))
            .then(clickMod)
            .defaultMinSize(minHeight = 64.dp)
            .padding(vertical = PfTheme.dimens.space3)
            .semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PfIconTile(icon)
        Spacer(Modifier.width(PfTheme.dimens.space3))
        // weight(1f) lets the title block take only the width left after the amount column
        // measures, so a long amount narrows the title, which then ellipsizes.
        Column(Modifier.weight(1f)) {
            // Single line with ellipsis so long titles don't grow the row.
            Text(
                title,
                color = c.text,
                style = PfTheme.type.bodyStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                subtitle,
                color = c.textMuted,
                style = PfTheme.type.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(PfTheme.dimens.space3))
        // End alignment right-aligns the note under the amount when their widths differ.
        Column(horizontalAlignment = Alignment.End) {
            Text(
                amount,
                color = when {
                    // income is checked first, so a row that is both income and muted still shows
                    // the positive color.
                    income -> c.positive
                    muted -> c.textMuted
                    else -> c.text
                },
                style = PfTheme.type.bodyStrong,
                maxLines = 1,
            )
            // Without a note the amount column is a single line and is centered on its own.
            if (note != null) {
                Text(
                    note,
                    color = c.textMuted,
                    style = PfTheme.type.micro.copy(fontWeight = FontWeight.Normal),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * A selectable option row: optional small accent tile, title / optional description, and a
 * trailing check when [selected]. Selected rows use a semibold title.
 */
@Composable
fun PfOptionRow(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    description: String? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    Column(modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.RadioButton, onClick = onClick)
                .defaultMinSize(minHeight = d.row)
                .padding(vertical = d.space2)
                .semantics(mergeDescendants = true) {
                    // The row announces title and description joined by ", " (for title "A" and
                    // description "B": "A, B"); a null description drops out, so only the title is
                    // read.
                    contentDescription = listOfNotNull(title, description).joinToString(", ")
                    // The this prefix is needed because the selected parameter shadows the
                    // semantics property.
                    this.selected = selected
                },
            horizontalArrangement = Arrangement.spacedBy(d.space3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The small tile variant (36dp) keeps option rows more compact than list rows.
            icon?.let { PfIconTile(it, small = true) }
            Column(Modifier.weight(1f)) {
                // Only the weight changes with selection, so the title keeps its place when
                // toggled.
                Text(
                    title,
                    color = c.text,
                    style = if (selected) PfTheme.type.body.copy(fontWeight = FontWeight.SemiBold)
                    else PfTheme.type.body,
                )
                description?.let { Text(it, color = c.textMuted, style = PfTheme.type.caption) }
            }
            // Fixed 24dp slot for the check mark.
            Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                // The 24dp box is always laid out, so titles line up across selected and
                // unselected rows.
                if (selected) PfIcon("check", contentDescription = null, size = d.iconMd, tint = c.accent)
            }
        }
    }
}

/**
 * Uppercase muted overline that titles a group of [PfOptionRow]s, marked as a heading.
 * [first] tightens the gap above the opening title.
 */
@Composable
fun PfOptionGroupTitle(
    text: String,
    modifier: Modifier = Modifier,
    first: Boolean = false,
) {
    // The top gap is space2 for the first title and space4 for later ones, with space1 below,
    // before the option rows.
    Text(
        text.uppercase(),
        color = PfTheme.colors.textFaint,
        style = PfTheme.type.overline,
        modifier = modifier
            .padding(
                top = if (first) PfTheme.dimens.space2 else PfTheme.dimens.space4,
                bottom = PfTheme.dimens.space1,
            )
            .semantics { heading() },
    )
}

/**
 * An ordered list: a numbered accent chip and step text per item, separated by vertical space.
 */
@Composable
fun PfOrderedSteps(steps: List<String>, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(PfTheme.dimens.space3)) {
        // Numbers come from the list position plus one, so the first step shows 1 and an empty
        // list draws an empty column.
        steps.forEachIndexed { index, step ->
            Row(verticalAlignment = Alignment.Top) {
                // radiusFull on a 24dp square makes the chip a circle holding the number.
                Box(
                    Modifier
                        .size(24.dp)
                        .background(PfTheme.colors.accentSoft, RoundedCornerShape(PfTheme.dimens.radiusFull)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "${index + 1}",
                        color = PfTheme.colors.accent,
                        style = PfTheme.type.hint.copy(fontWeight = FontWeight.Bold),
                    )
                }
                Spacer(Modifier.width(PfTheme.dimens.space3))
                // Top alignment keeps the chip level with the first line of multi-line steps; the
                // 2dp top padding shifts the text down slightly relative to the chip.
                Text(
                    step,
                    color = PfTheme.colors.text,
                    style = PfTheme.type.body,
                    modifier = Modifier.weight(1f).padding(top = 2.dp),
                )
            }
        }
    }
}
