/*
 * Building blocks for screen surfaces: cards, linked text, notices, empty states, headers, a
 * snackbar, a status hero and one-line amounts. Each is stateless and styled from PfTheme; several
 * take alias parameters whose defaults chain to the main one, so callers may pass either name and
 * an explicitly passed one wins. Titles are marked as headings and notices or snackbars can be
 * live regions, so screen readers can jump to them or hear changes. PfNotice renders link parts
 * through PfLinkedText, and PfStatusHero draws its mark with PfIcon.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.designsystem.theme.rememberReducedMotion

/** Rounded surface card. [flush] and [tappable] drop the inner padding; the content is clipped to the card. */
@Composable
fun PfCard(
    modifier: Modifier = Modifier,
    flush: Boolean = false,
    tappable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clip comes before background and border so children are cut to the rounded shape; padding
    // comes last so it insets content inside the border.
    val shape = RoundedCornerShape(PfTheme.dimens.radiusXl)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(PfTheme.colors.surface, shape)
            .border(1.dp, PfTheme.colors.border, shape)
            .padding(if (flush || tappable) 0.dp else PfTheme.dimens.space4),
        content = content,
    )
}

/** A piece of [PfLinkedText]: plain text, or a link tagged [tag] that calls [onClick]. */
sealed interface TextPart {
    data class Plain(val text: String) : TextPart
    data class Link(val text: String, val tag: String, val onClick: () -> Unit) : TextPart
}

/** Text made of [parts]; link parts are accent-coloured and clickable. */
@Composable
fun PfLinkedText(
    parts: List<TextPart>,
    modifier: Modifier = Modifier,
    color: Color = PfTheme.colors.text,
    style: TextStyle = PfTheme.type.body,
) {
    // Links override only colour and weight; plain parts keep the color and style passed to Text.
    val linkStyle = TextLinkStyles(SpanStyle(color = PfTheme.colors.accent, fontWeight = FontWeight.SemiBold))
    // The string is rebuilt on each recomposition, appending parts in order; each link part gets a
    // clickable annotation carrying its tag, and a tap on it calls the part's onClick.
    val text: AnnotatedString = buildAnnotatedString {
        parts.forEach { part ->
            when (part) {
                is TextPart.Plain -> append(part.text)
                is TextPart.Link -> withLink(LinkAnnotation.Clickable(part.tag, linkStyle) { part.onClick() }) { append(part.text) }
            }
        }
    }
    Text(text, modifier, color = color, style = style)
}

/**
 * Tinted notice: optional icon ([showIcon] or [iconKey]), [title], the text ([message], or
 * [parts] when given) and an [action] below. [text] is another name callers use for [message].
 */
@Composable
fun PfNotice(
    text: String? = null,
    modifier: Modifier = Modifier,
    tone: NoticeTone = NoticeTone.INFO,
    title: String? = null,
    bold: Boolean = false,
    action: (@Composable () -> Unit)? = null,
    showIcon: Boolean = false,
    iconKey: String? = null,
    live: Boolean = false,
    compact: Boolean = false,
    message: String? = text,
    parts: List<TextPart>? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // ERROR shares the warning background with WARNING and differs only in its danger foreground;
    // LIMIT uses the accent pair.
    val (bg, fg) = when (tone) {
        NoticeTone.INFO -> c.infoSoft to c.info
        NoticeTone.WARNING -> c.warningSoft to c.warning
        NoticeTone.ERROR -> c.warningSoft to c.danger
        NoticeTone.POSITIVE -> c.positiveSoft to c.positive
        NoticeTone.LIMIT -> c.accentSoft to c.accent
    }
    // iconKey wins over showIcon; without it, showIcon picks info for INFO and alert-triangle for
    // every other tone. For example, ERROR with showIcon true and no iconKey gets alert-triangle,
    // and showIcon false with no iconKey shows no icon.
    val icon = iconKey ?: if (showIcon) if (tone == NoticeTone.INFO) "info" else "alert-triangle" else null
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(bg, RoundedCornerShape(d.radiusMd))
            .then(if (live) Modifier.semantics { liveRegion = LiveRegionMode.Polite } else Modifier)
            .padding(if (compact) d.space3 else d.space4),
        horizontalArrangement = Arrangement.spacedBy(d.space3),
    ) {
        if (icon != null) PfIcon(icon, size = d.iconMd, tint = fg)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(d.space1)) {
            if (title != null) Text(title, color = fg, style = PfTheme.type.bodyStrong)
            val style = if (bold) PfTheme.type.bodyStrong else PfTheme.type.body
            // parts takes precedence over message; with both null, only the title and action are
            // shown.
            if (parts != null) {
                PfLinkedText(parts, color = fg, style = style)
            } else if (message != null) {
                Text(message, color = fg, style = style)
            }
            action?.invoke()
        }
    }
}

/**
 * Centered empty/error state: icon tile, [title], [description] and the action slots.
 * [subtitle]/[body] and [retry] are other names callers use for [description] and [action].
 */
@Composable
fun PfEmptyState(
    icon: String,
    title: String,
    description: String? = null,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
    actions: (@Composable ColumnScope.() -> Unit)? = null,
    subtitle: String? = description,
    body: String? = subtitle,
    retry: (@Composable () -> Unit)? = action,
    contentPadding: PaddingValues = PaddingValues(PfTheme.dimens.space6),
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    Column(
        modifier = modifier.fillMaxWidth().padding(contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(d.space3),
    ) {
        PfIconTile(icon)
        Text(title, color = c.text, style = PfTheme.type.title2, textAlign = TextAlign.Center)
        // body defaults to subtitle, which defaults to description, so whichever of body,
        // subtitle, description is passed first in that order supplies the text; retry likewise
        // defaults to action.
        if (body != null) Text(body, color = c.textMuted, style = PfTheme.type.body, textAlign = TextAlign.Center)
        // The single retry slot comes before the column-scoped actions, and both may be shown
        // together.
        retry?.invoke()
        actions?.invoke(this)
    }
}

/** Screen header with an optional back button; [back] is another name for [onBack]. */
@Composable
fun PfPageHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    back: (() -> Unit)? = onBack,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = PfTheme.dimens.space2, vertical = PfTheme.dimens.space1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // back defaults to onBack, so either may be passed; without one, the title starts right at
        // the row's padding.
        if (back != null) PfIconButton("chevron-left", "Назад", back)
        Text(
            title,
            modifier = Modifier.padding(horizontal = PfTheme.dimens.space2).semantics { heading() },
            color = PfTheme.colors.text,
            style = PfTheme.type.title2,
        )
    }
}

/** Large title of a tab's root screen. */
@Composable
fun PfTabHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        title,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PfTheme.dimens.space5, vertical = PfTheme.dimens.space3)
            .semantics { heading() },
        color = PfTheme.colors.text,
        style = PfTheme.type.title1,
    )
}

/** Section heading. */
@Composable
fun PfSectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier.semantics { heading() }, color = PfTheme.colors.text, style = PfTheme.type.bodyStrong)
}

/** Short message bar; [message] is another name for [text]. */
@Composable
fun PfSnackbar(text: String? = null, modifier: Modifier = Modifier, message: String? = text) {
    // The snackbar is always a polite live region; a null message still draws an empty bar because
    // of orEmpty.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(PfTheme.colors.text, RoundedCornerShape(PfTheme.dimens.radiusMd))
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = PfTheme.dimens.space4, vertical = PfTheme.dimens.space3),
    ) {
        Text(message.orEmpty(), color = PfTheme.colors.onText, style = PfTheme.type.body)
    }
}

/** Big status mark in the [tone] colours with an optional title and subtitle; [animated] fades it in. */
@Composable
fun PfStatusHero(
    modifier: Modifier = Modifier,
    icon: String? = null,
    tone: HeroTone = HeroTone.INFO,
    title: String? = null,
    subtitle: String? = null,
    compact: Boolean = false,
    animated: Boolean = true,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    val (bg, fg) = when (tone) {
        HeroTone.POSITIVE -> c.positiveSoft to c.positive
        HeroTone.WARNING -> c.warningSoft to c.warning
        HeroTone.INFO -> c.infoSoft to c.info
    }
    val fade = !rememberReducedMotion() && animated
    // Remembered without keys, so the fade runs once when the hero enters composition; when fade
    // is false alpha starts at 1 and the animation to 1 ends at once.
    val alpha = remember { Animatable(if (fade) 0f else 1f) }
    LaunchedEffect(Unit) { alpha.animateTo(1f, tween(300)) }
    val mark = if (compact) 56.dp else 80.dp
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(d.space3),
    ) {
        // Only the mark fades; the title and subtitle appear at full opacity.
        Box(
            Modifier.size(mark).alpha(alpha.value).background(bg, RoundedCornerShape(d.radiusFull)),
            contentAlignment = Alignment.Center,
        ) {
            val fallback = when (tone) {
                HeroTone.POSITIVE -> "check-circle"
                HeroTone.WARNING -> "alert-triangle"
                HeroTone.INFO -> "info"
            }
            // The icon is half the mark, 40dp in the 80dp mark and 28dp when compact; a null icon
            // falls back to the tone's default.
            PfIcon(icon ?: fallback, size = mark / 2, tint = fg)
        }
        if (title != null) {
            Text(
                title,
                modifier = Modifier.semantics { heading() },
                color = c.text,
                style = if (compact) PfTheme.type.title2 else PfTheme.type.title1,
                textAlign = TextAlign.Center,
            )
        }
        if (subtitle != null) Text(subtitle, color = c.textMuted, style = PfTheme.type.body, textAlign = TextAlign.Center)
    }
}

/** A money amount on one line. */
@Composable
fun PfAmountText(text: String, style: TextStyle, color: Color, modifier: Modifier = Modifier) {
    // softWrap false with one line keeps a long amount on a single line instead of breaking it.
    Text(text, modifier, color = color, style = style, maxLines = 1, softWrap = false)
}
