/*
 * Stateless input controls drawn in PfTheme colours and type: a labelled text field, a checkbox
 * row, a switch, a segmented control and a period navigator. Each shows only what the caller
 * passes in and reports user changes through its callback, so the caller must feed the new value
 * back or the control will not change. Colours, spacing and radii all come from PfTheme, so every
 * control follows the current theme.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Single-line text field with a label above it; [testTag] goes on the input. */
@Composable
fun PfTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    testTag: String? = null,
) {
    // Disabled fields change both the text colour (text to textMuted) and the fill (surface to
    // bg), while the border stays borderStrong in both states.
    val c = PfTheme.colors
    val d = PfTheme.dimens
    Column(modifier, verticalArrangement = Arrangement.spacedBy(d.space1)) {
        Text(label, color = c.textMuted, style = PfTheme.type.caption)
        // Modifier order matters here: background and border are drawn on the full field bounds
        // and only then does padding inset the text, so the padding sits inside the rounded
        // border. The test tag is chained last onto the input itself rather than the label column,
        // so tests find the editable node directly.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            singleLine = true,
            textStyle = PfTheme.type.body.copy(color = if (enabled) c.text else c.textMuted),
            cursorBrush = SolidColor(c.accent),
            modifier = Modifier
                .fillMaxWidth()
                .background(if (enabled) c.surface else c.bg, RoundedCornerShape(d.radiusMd))
                .border(1.dp, c.borderStrong, RoundedCornerShape(d.radiusMd))
                .padding(horizontal = d.space3, vertical = d.space3)
                .then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
        )
    }
}

/** Checkbox with a label; the whole row toggles. A non-null [error] colours the box and shows under the label. */
@Composable
fun PfCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    val c = PfTheme.colors
    // The row owns the toggle, so a tap on the label or on the box flips the value, and the row is
    // read as one checkbox.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null so the box adds no click target of its own; a handler here would
        // put a second clickable node inside the toggleable row.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(
                checkedColor = c.accent,
                uncheckedColor = if (error != null) c.danger else c.borderStrong,
                checkmarkColor = c.onAccent,
            ),
        )
        Column {
            Text(label, color = c.text, style = PfTheme.type.body)
            error?.let { Text(it, color = c.danger, style = PfTheme.type.caption) }
        }
    }
}

/** Switch in the app colours; a null [onCheckedChange] makes it display-only. */
@Composable
fun PfSwitch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier = Modifier) {
    val c = PfTheme.colors
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedTrackColor = c.accent,
            checkedThumbColor = c.onAccent,
            uncheckedTrackColor = c.border,
            uncheckedThumbColor = c.surface,
            uncheckedBorderColor = c.borderStrong,
        ),
    )
}

/** Segments of equal width; [segmentTag] gives each segment's test tag. */
@Composable
fun PfSegmentedControl(
    items: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    segmentTag: (Int) -> String = { "ds.segment.$it" },
) {
    // The track is painted in the border colour with 2dp padding, and the selected segment is
    // painted in surface on top of it, so it stands out while the others blend into the track.
    val c = PfTheme.colors
    val d = PfTheme.dimens
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(c.border, RoundedCornerShape(d.radiusMd))
            .padding(2.dp),
    ) {
        // Each segment gets weight 1f, so widths are equal whatever the labels: three items in a
        // 300dp row share 296dp after the padding, about 98.7dp each. A selectedIndex outside the
        // list, such as -1, leaves every segment unselected; with enabled false the segments
        // ignore taps but still show the selection.
        items.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            Box(
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(minHeight = 36.dp)
                    .background(if (selected) c.surface else c.border, RoundedCornerShape(d.radiusSm))
                    .selectable(selected = selected, enabled = enabled, role = Role.Tab) { onSelect(index) }
                    .testTag(segmentTag(index)),
                contentAlignment = Alignment.Center,
            ) {
                // One line only, so a long label is cut at the segment edge instead of making that
                // segment taller.
                Text(
                    item,
                    color = if (selected) c.text else c.textMuted,
                    style = if (selected) PfTheme.type.bodyStrong else PfTheme.type.body,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Period switcher: previous and next arrows around [label] (a tap on it calls [onOpen]). An
 * arrow without a handler is disabled. [unit] names the period for the arrows' descriptions.
 */
@Composable
fun PfPeriodNav(
    label: String,
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    unit: String = "период",
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A missing handler becomes an empty lambda with enabled false, so PfIconButton always
        // gets a non-null callback; the description is built from unit.
        PfIconButton("chevron-left", "Предыдущий $unit", onPrevious ?: {}, enabled = onPrevious != null)
        // The label area takes all the width left between the arrows and is at least the touch
        // size tall, so it stays an easy tap target even with a short label.
        Box(
            Modifier
                .weight(1f)
                .defaultMinSize(minHeight = PfTheme.dimens.touch)
                .clickable(role = Role.Button, onClick = onOpen),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, color = PfTheme.colors.text, style = PfTheme.type.bodyStrong, textAlign = TextAlign.Center)
        }
        PfIconButton("chevron-right", "Следующий $unit", onNext ?: {}, enabled = onNext != null)
    }
}
