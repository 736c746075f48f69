/*
 * Provides the shared buttons, text links, an icon button and filter chips. Each one is a Row or
 * Box whose modifier chain clips to a rounded shape, paints a background, adds a clickable with
 * Role.Button, and then pads its content. Colours, sizes and text styles all come from PfTheme.
 * State comes only through parameters; the components keep none of their own.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Button. It clicks only when [enabled], [retryReady] and not [busy]; while busy it shows a
 * spinner and [busyText]. [loading]/[loadingText] and [fillWidth]/[fillMaxWidth] are the other
 * names callers use for [busy]/[busyText] and [fullWidth].
 */
@Composable
fun PfButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.SECONDARY,
    fullWidth: Boolean = false,
    enabled: Boolean = true,
    loading: Boolean = false,
    loadingText: String? = null,
    retryReady: Boolean = true,
    busy: Boolean = loading,
    busyText: String? = loadingText,
    fillWidth: Boolean = fullWidth,
    fillMaxWidth: Boolean = fillWidth,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // All three conditions must hold for a click. For example, enabled with retryReady false is
    // inactive and is drawn in the disabled colours.
    val active = enabled && retryReady && !busy
    // A busy button keeps its variant colours, because the first branch needs both inactive and
    // not busy. Only a button that is inactive and not busy turns grey.
    val (bg, fg) = when {
        !active && !busy -> c.border to c.textMuted
        variant == ButtonVariant.PRIMARY -> c.accent to c.onAccent
        variant == ButtonVariant.SECONDARY -> c.accentSoft to c.accent
        // Any variant other than PRIMARY, SECONDARY or DANGER gets a transparent background with
        // accent text.
        variant == ButtonVariant.DANGER -> c.danger to c.onAccent
        else -> Color.Transparent to c.accent
    }
    val shape = RoundedCornerShape(d.radiusMd)
    // Only fillMaxWidth is read. Its default chains through fillWidth to fullWidth, so an explicit
    // fillMaxWidth overrides the other two. Clip comes before background and clickable, so the
    // ripple stays inside the rounded shape.
    Row(
        modifier = modifier
            .then(if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
            .defaultMinSize(minHeight = d.control)
            .clip(shape)
            .background(bg, shape)
            .clickable(enabled = active, role = Role.Button, onClick = onClick)
            .padding(horizontal = d.space5),
        horizontalArrangement = Arrangement.spacedBy(d.space2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner takes the text colour and sits before the label. spacedBy with
        // CenterHorizontally keeps the pair centred.
        if (busy) CircularProgressIndicator(Modifier.size(16.dp), color = fg, strokeWidth = 2.dp)
        // While busy, the label falls back to text when busyText is null.
        Text(if (busy) busyText ?: text else text, color = fg, style = PfTheme.type.bodyStrong, maxLines = 1)
    }
}

/** Inline text link. */
@Composable
fun PfLink(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The minimum touch height gives short link text a full-size target. The padding sits inside
    // the clickable, so it is tappable too.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = PfTheme.dimens.touch)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = PfTheme.dimens.space2),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = PfTheme.colors.accent, style = PfTheme.type.bodyStrong)
    }
}

/** Action link placed in a [PfNotice]. */
@Composable
fun PfNoticeLink(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A notice link is drawn exactly as a PfLink.
    PfLink(text, onClick, modifier)
}

/** Icon-only button; [contentDescription] names it for accessibility. */
@Composable
fun PfIconButton(
    icon: String,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = PfTheme.colors.text,
    enabled: Boolean = true,
) {
    // A touch-sized square clipped to the full radius gives a round ripple. The content
    // description is set only when it is non-null.
    Box(
        modifier = modifier
            .size(PfTheme.dimens.touch)
            .clip(RoundedCornerShape(PfTheme.dimens.radiusFull))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics { if (contentDescription != null) this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // A disabled button draws its icon in textFaint, whatever tint was passed.
        PfIcon(icon, size = PfTheme.dimens.iconMd, tint = if (enabled) tint else PfTheme.colors.textFaint)
    }
}

/** Filter chip; [dropdown] adds a chevron, [loading] a spinner. */
@Composable
fun PfChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    dropdown: Boolean = false,
    loading: Boolean = false,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    val shape = RoundedCornerShape(d.radiusFull)
    // Selection changes the background, border and label colour, and it is also reported to
    // accessibility as the selected state.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 36.dp)
            .clip(shape)
            .background(if (selected) c.accentSoft else c.surface, shape)
            .border(1.dp, if (selected) c.accent else c.border, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(horizontal = d.space3),
        horizontalArrangement = Arrangement.spacedBy(d.space1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = if (selected) c.accent else c.text, style = PfTheme.type.caption, maxLines = 1)
        // The loading spinner doesn't disable the chip, because its clickable has no enabled flag.
        if (loading) CircularProgressIndicator(Modifier.size(12.dp), color = c.textMuted, strokeWidth = 1.5.dp)
        // The chevron comes after the spinner when both are shown.
        if (dropdown) PfIcon("chevron-down", size = d.iconSm, tint = c.textMuted)
    }
}
