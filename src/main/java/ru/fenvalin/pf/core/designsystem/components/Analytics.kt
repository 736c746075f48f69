/*
 * Provides three analytics cards drawn inside PfCard: an insight card, a stat tile and the entry
 * card for the assistant. Each card decides whether it reacts to taps and passes that same
 * decision to PfCard's tappable flag. The click itself is attached to the inner Row or Column, not
 * to the card. Colours, spacing and text styles are read from PfTheme on each composition. The
 * stat tile keeps one piece of state, the font size of its value, which drops step by step until
 * the text fits.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Insight card: icon, [title], [value] and [description]; [state] LOCKED shows [lockReason]
 * instead, TENTATIVE mutes the value. Taps go to [onCtaClick] only while the card has data.
 */
@Composable
fun PfInsightCard(
    icon: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    value: String? = null,
    description: String? = null,
    state: InsightState = InsightState.READY,
    lockReason: String? = null,
    altText: String? = null,
    testTag: String? = null,
    onCtaClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // Only READY and TENTATIVE count as having data. LOCKED and any other state leave the card
    // without a click.
    val hasData = state == InsightState.READY || state == InsightState.TENTATIVE
    // click is null when there is no handler or no data. Both PfCard's tappable flag and the row's
    // clickable follow this one value.
    val click = onCtaClick?.takeIf { hasData }
    // The test tag and the content description are added only when given. altText describes the
    // whole card rather than its parts.
    PfCard(
        modifier = modifier
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .then(if (altText != null) Modifier.semantics { contentDescription = altText } else Modifier),
        tappable = click != null,
    ) {
        // In the clickable branch, padding follows clickable, so the padded area is inside the
        // touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (click != null) Modifier.clickable(role = Role.Button, onClick = click).padding(d.space4) else Modifier),
            horizontalArrangement = Arrangement.spacedBy(d.space3),
        ) {
            PfIconTile(icon, small = true)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(d.space1)) {
                if (title != null) Text(title, color = c.textMuted, style = PfTheme.type.caption)
                // LOCKED replaces both value and description with lockReason, or with the default
                // text when lockReason is null.
                if (state == InsightState.LOCKED) {
                    Text(lockReason ?: "Пока недоступно", color = c.textMuted, style = PfTheme.type.body)
                } else {
                    if (value != null) {
                        // A TENTATIVE value is drawn in the muted colour; READY uses the normal
                        // text colour.
                        PfAmountText(value, PfTheme.type.amountMd, if (state == InsightState.TENTATIVE) c.textMuted else c.text)
                    }
                    if (description != null) Text(description, color = c.textMuted, style = PfTheme.type.body)
                }
            }
        }
        // The extra content goes below the row, outside the clickable Row, so taps on it don't
        // reach onCtaClick.
        content?.invoke()
    }
}

/**
 * Stat tile: [title] (with [helpIcon]), the [value] shrunk down to [minAmountFontSize] to fit one
 * line and spoken as [amountValue], and a [caption]; [isLock] shows [lockText] instead.
 */
@Composable
fun PfStatTile(
    title: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    onClick: (() -> Unit)? = null,
    tileTag: String? = null,
    caption: String? = null,
    amountValue: String? = null,
    minAmountFontSize: TextUnit = 14.sp,
    isLock: Boolean = false,
    lockText: String? = null,
    helpIcon: (@Composable () -> Unit)? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // The tile is tappable only when onClick is set, and the click is attached to the inner
    // Column.
    PfCard(modifier, tappable = onClick != null) {
        Column(
            Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick).padding(d.space4) else Modifier),
            verticalArrangement = Arrangement.spacedBy(d.space1),
        ) {
            // The title takes weight(1f), which pushes the optional help icon to the end of the
            // row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = c.textMuted, style = PfTheme.type.caption)
                helpIcon?.invoke()
            }
            // Lock wins over value. lockText, or the default text, is shown even when a value is
            // present.
            if (isLock) {
                Text(lockText ?: "Пока недоступно", color = c.textMuted, style = PfTheme.type.body)
            } else if (value != null) {
                val style = PfTheme.type.amountMd
                // The font size is remembered per value, so a new value string starts again at the
                // style's full size.
                var fontSize by remember(value) { mutableStateOf(style.fontSize) }
                Text(
                    value,
                    modifier = Modifier
                        .then(if (tileTag != null) Modifier.testTag("$tileTag.value") else Modifier)
                        .then(if (amountValue != null) Modifier.semantics { contentDescription = amountValue } else Modifier),
                    color = c.text,
                    style = style.copy(fontSize = fontSize),
                    maxLines = 1,
                    softWrap = false,
                    onTextLayout = { layout ->
                        if (layout.didOverflowWidth && fontSize > minAmountFontSize) {
                            // Each layout that overflows the width lowers the size by 1 sp, which
                            // recomposes and lays the text out again. With a 20.sp style and the
                            // 14.sp minimum, an overflowing value goes 20, 19, 18 and so on. It
                            // stops at 14 even if it still overflows, because maxOf keeps the size
                            // from going below the minimum.
                            fontSize = maxOf(minAmountFontSize.value, fontSize.value - 1f).sp
                        }
                    },
                )
            }
            // The caption is hidden while the tile is locked.
            if (caption != null && !isLock) Text(caption, color = c.textMuted, style = PfTheme.type.hint)
        }
    }
}

/** Card that opens the assistant, with today's question limit; disabled when [exhausted]. */
@Composable
fun PfAskCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    remaining: Int,
    dailyMax: Int,
    exhausted: Boolean,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // The card is always flagged tappable. Only the inner clickable is switched off when
    // exhausted.
    PfCard(modifier, tappable = true) {
        // Clickable comes before padding, so the whole padded row is the touch target.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = !exhausted, role = Role.Button, onClick = onClick)
                .padding(d.space4),
            horizontalArrangement = Arrangement.spacedBy(d.space3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PfMark()
            Column(Modifier.weight(1f)) {
                // When exhausted, the title is muted and the subtitle no longer shows the counts.
                Text("Спросить помощника", color = if (exhausted) c.textMuted else c.text, style = PfTheme.type.bodyStrong)
                // The counts are shown as passed, with no clamping. For example, remaining 2 and
                // dailyMax 5 give "Осталось вопросов: 2 из 5".
                Text(
                    if (exhausted) "Вопросы на сегодня закончились" else "Осталось вопросов: $remaining из $dailyMax",
                    color = c.textMuted,
                    style = PfTheme.type.caption,
                )
            }
        }
    }
}
