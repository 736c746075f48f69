/*
 * Draws one row of a ranked list: a rank number, a title taking the remaining width, a one-line
 * value, an optional muted note, and a thin bar showing the item's share. An optional divider goes
 * below the row. The whole row is announced as one accessibility node, and it becomes a button
 * only when onClick is given.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.components.PfDivider
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** One row of a ranked list: [rank], [title] and [value], an optional [note] and a bar filled to [barFraction]. */
@Composable
internal fun RankedRow(
    modifier: Modifier,
    rank: Int,
    title: String,
    note: String?,
    value: String,
    barFraction: Float,
    barTrackColor: Color,
    barFillColor: Color,
    rankColor: Color,
    showDivider: Boolean,
    onClick: (() -> Unit)?,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    val shape = RoundedCornerShape(d.radiusFull)
    Column(modifier.fillMaxWidth()) {
        // Clickable comes before padding, so the vertical padding is part of the touch area.
        // Without onClick the row gets no click handling at all.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
                .semantics(mergeDescendants = true) {}
                .padding(vertical = d.space3),
            horizontalArrangement = Arrangement.spacedBy(d.space3),
        ) {
            // The rank sits in a fixed 20.dp column, so the title column of each row starts at the
            // same offset.
            Text("$rank", Modifier.width(20.dp), color = rankColor, style = PfTheme.type.bodyStrong)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(d.space1)) {
                Row(horizontalArrangement = Arrangement.spacedBy(d.space2)) {
                    // The title takes weight(1f), so it wraps within the width left beside the
                    // value. The value stays on one unwrapped line.
                    Text(title, Modifier.weight(1f), color = c.text, style = PfTheme.type.body)
                    Text(value, color = c.text, style = PfTheme.type.numMedium, maxLines = 1, softWrap = false)
                }
                if (note != null) Text(note, color = c.textMuted, style = PfTheme.type.caption)
                // Track and fill share the rounded shape and the 4.dp height. The fill is laid out
                // inside the track from its start edge.
                Box(Modifier.fillMaxWidth().height(4.dp).background(barTrackColor, shape)) {
                    // barFraction is clamped to 0..1. For example, 1.4 draws a full bar, -0.2 an
                    // empty one, and 0.35 fills 35% of the track width.
                    Box(Modifier.fillMaxWidth(barFraction.coerceIn(0f, 1f)).height(4.dp).background(barFillColor, shape))
                }
            }
        }
        // The divider is drawn below the whole row, outside its clickable area.
        if (showDivider) PfDivider()
    }
}
