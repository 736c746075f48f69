/*
 * Builds the chat screen's design-system pieces in Compose: a day separator, the user bubble, the
 * assistant mark and reply row, a status line and the bottom composer. Every function reads
 * colors, dimensions and text styles from PfTheme while composing. PfAssistantMessage puts PfMark
 * beside caller-supplied content. PfChatStatus and PfChatComposer hand their error, offline and
 * limit states to PfNotice instead of drawing their own. The composer holds no text state: the
 * caller passes value and must store what onValueChange reports. Sending is allowed only when the
 * state is IDLE and sendEnabled is true.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Разделитель дней чата. */
@Composable
fun PfChatDay(label: String, modifier: Modifier = Modifier) {
    val c = PfTheme.colors
    // The heading semantics lets accessibility services jump from one day separator to the next,
    // as with section headings.
    Text(
        modifier = modifier.fillMaxWidth().semantics { heading() },
        text = label,
        style = PfTheme.type.caption,
        color = c.textMuted,
        textAlign = TextAlign.Center,
    )
}

/**
 * Сообщение пользователя: край справа, углы radiusXl, угол снизу-справа — space1,
 * фон [colors.accent], текст [colors.onAccent] (lead),
 * ширина ограничена долей 0,78 от доступной ширины.
 */
@Composable
fun PfUserMessage(text: String, modifier: Modifier = Modifier) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // BoxWithConstraints exposes the incoming maxWidth so the bubble can be capped relative to it,
    // and CenterEnd pins the bubble to the end edge of the full-width row.
    BoxWithConstraints(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        // Only a maximum width is set, so short messages shrink to their text; for example, a
        // 360dp row caps the bubble at 280.8dp. The shape arguments run topStart, topEnd,
        // bottomEnd, bottomStart, so the small space1 corner is bottom-end.
        Box(
            modifier = Modifier
                .widthIn(max = maxWidth * 0.78f)
                .background(
                    color = c.accent,
                    shape = RoundedCornerShape(d.radiusXl, d.radiusXl, d.space1, d.radiusXl),
                )
                .padding(horizontal = d.space4, vertical = d.space3),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(text = text, style = PfTheme.type.lead, color = c.onAccent)
        }
    }
}

/** Метка ассистента: три вертикальных столбика на акцентном фоне. */
@Composable
fun PfMark(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    corner: Dp = size / 4,
    glyph: Dp = size * 32f / 56f,
) {
    // The corner and glyph defaults are computed from the size actually passed: size 32dp gives an
    // 8dp corner and a glyph of about 18.3dp.
    val c = PfTheme.colors
    Box(
        modifier = modifier
            .size(size)
            .background(c.accent, RoundedCornerShape(corner)),
        contentAlignment = Alignment.Center,
    ) {
        // The Canvas is square, so its width alone defines a 24-unit grid. Each bar runs from its
        // top value down to y=17 with a stroke of 2.25 units. The bars at x=7, 12 and 17 are
        // therefore 4, 10 and 7 units tall, and the round caps add half a stroke at each end.
        Canvas(Modifier.size(glyph)) {
            val u = this.size.width / 24f
            val sw = 2.25f * u
            listOf(7f to 13f, 12f to 7f, 17f to 10f).forEach { (x, top) ->
                drawLine(c.onAccent, Offset(x * u, top * u), Offset(x * u, 17f * u), sw, StrokeCap.Round)
            }
        }
    }
}

/**
 * Ответ ассистента: край слева, метка [PfMark] и колонка с телом [content].
 * Если задан [source] — под телом строка источника; если при этом задан [staleText] —
 * под источником строка с иконкой info и этим текстом.
 */
@Composable
fun PfAssistantMessage(
    modifier: Modifier = Modifier,
    source: String? = null,
    staleText: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(d.space2),
        verticalAlignment = Alignment.Top,
    ) {
        // Corner and glyph are passed explicitly. The proportional defaults for 28dp would be a
        // 7dp corner and a 16dp glyph.
        PfMark(size = 28.dp, corner = d.space2, glyph = 18.dp)
        // weight(1f) gives the column all width left after the mark and the space2 gap, so long
        // content wraps instead of pushing the mark aside. spacedBy(space3) separates the
        // content's children from the source block.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(d.space3)) {
            content()
            // staleText is only read inside this branch, so it is never shown when source is null.
            if (source != null) {
                // The inner column has no spacing, so the source line and the stale line sit
                // tightly together under the space3 gap.
                Column {
                    Text(text = source, style = PfTheme.type.hint, color = c.textMuted)
                    if (staleText != null) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(d.space1),
                        ) {
                            // The icon gets no content description because the stale text next to
                            // it already carries the meaning for screen readers.
                            PfIcon(
                                name = "info",
                                contentDescription = null,
                                size = d.iconSm,
                                tint = c.textMuted,
                            )
                            Text(
                                text = staleText,
                                style = PfTheme.type.hint,
                                color = c.textMuted,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Статус чата. [ChatStatusTone.BUSY]: три точки убывающей яркости и [text].
 * [ChatStatusTone.ERROR]: предупреждение [PfNotice] ([NoticeTone.WARNING]); [action],
 * если задан, выводится действием уведомления со сдвигом влево.
 */
@Composable
fun PfChatStatus(
    text: String,
    modifier: Modifier = Modifier,
    tone: ChatStatusTone = ChatStatusTone.BUSY,
    action: (@Composable () -> Unit)? = null,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // In ERROR tone the whole layout is delegated to PfNotice with the caller's modifier. The
    // action is wrapped in a new lambda only when it is non-null, so PfNotice receives null when
    // no action is given.
    if (tone == ChatStatusTone.ERROR) {
        PfNotice(
            text = text,
            modifier = modifier,
            tone = NoticeTone.WARNING,
            showIcon = true,
            action = action?.let {
                {
                    // Действие сдвинуто влево на space4.
                    Box(Modifier.offset(x = -d.space4)) { it() }
                }
            },
        )
        // Returning here keeps the busy row below from being composed after the notice.
        return
    }
    // The row is at least the touch height. The polite live region makes accessibility services
    // announce changes to the text without interrupting current speech; this applies to the busy
    // tone only.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = d.touch)
            .semantics { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(d.space2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(d.space1)) {
            // The three 8dp dots have fixed alphas of 1, 0.6 and 0.3, fading from start to end.
            // Nothing here animates them.
            listOf(1f, 0.6f, 0.3f).forEach { alpha ->
                Box(
                    Modifier
                        .size(8.dp)
                        .background(c.accent.copy(alpha = alpha), RoundedCornerShape(d.radiusFull)),
                )
            }
        }
        Text(text = text, style = PfTheme.type.caption, color = c.textMuted)
        // In the busy tone the optional action follows the text inside the same row, with no
        // offset.
        action?.invoke()
    }
}

/**
 * Нижний ввод чата на фоне [colors.nav] с разделителем [PfDivider] сверху.
 * [ComposerState.OFFLINE] — баннер [PfNotice] (info) с текстом [offlineText] или текстом
 * обрыва связи по умолчанию и действием «Повторить», если задан [onRetry];
 * [ComposerState.LIMIT] — баннер [NoticeTone.LIMIT] с [limitText]; в остальных состояниях —
 * кнопка голосового ввода, поле ввода (до 4 строк) и кнопка отправки, активные только
 * в [ComposerState.IDLE]. Под строкой ввода — дисклеймер и отступ под навигационную панель
 * ([PfInsets]).
 */
@Composable
fun PfChatComposer(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    onVoice: () -> Unit,
    modifier: Modifier = Modifier,
    state: ComposerState = ComposerState.IDLE,
    placeholder: String = "Например: траты на такси",
    offlineText: String? = null,
    limitText: String = "Вопросы на сегодня закончились. Новые — в 00:00 по Москве",
    onRetry: (() -> Unit)? = null,
    sendEnabled: Boolean = true,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // Banner states need a wider start inset: space5 matches the end padding. The input row uses
    // only space2 at the start.
    val statusBanner = state == ComposerState.OFFLINE || state == ComposerState.LIMIT
    val innerStart = if (statusBanner) d.space5 else d.space2
    Column(modifier.fillMaxWidth().background(c.nav)) {
        PfDivider()
        Column(Modifier.padding(start = innerStart, top = d.space2, end = d.space5, bottom = d.space2)) {
            when (state) {
                ComposerState.OFFLINE -> {
                    // If offlineText is null, the message comes from connectionFailureTexts().
                    val message = offlineText ?: connectionFailureTexts().message
                    // The retry button exists only when onRetry is given. It is shifted left by
                    // space4, as the action is in PfChatStatus, and it calls onRetry directly.
                    val retry: (@Composable () -> Unit)? = onRetry?.let {
                        {
                            Box(Modifier.offset(x = -d.space4)) {
                                PfButton(
                                    text = "Повторить",
                                    onClick = it,
                                    modifier = Modifier.testTag("ds.chat.retry"),
                                    variant = ButtonVariant.GHOST,
                                )
                            }
                        }
                    }
                    PfNotice(
                        text = message,
                        modifier = Modifier.testTag("ds.chat.offline"),
                        tone = NoticeTone.INFO,
                        action = retry,
                    )
                }
                // The limit banner never has an action; limitText is shown as given.
                ComposerState.LIMIT -> PfNotice(
                    text = limitText,
                    modifier = Modifier.testTag("ds.chat.limit"),
                    tone = NoticeTone.LIMIT,
                )
                else -> {
                    // Only IDLE enables the voice button, the field and sending; any other state
                    // that reaches this branch shows the same row disabled. sendEnabled limits
                    // only sending: in IDLE with sendEnabled false the user can still type and use
                    // voice.
                    val active = state == ComposerState.IDLE
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(d.space2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PfIconButton(
                            icon = "mic", contentDescription = "Голосовой ввод",
                            onClick = onVoice,
                            modifier = Modifier.testTag("ds.chat.voice"),
                            tint = c.text,
                            enabled = active,
                        )
                        // The field is controlled: it always shows value, and edits only reach the
                        // screen if the caller writes them back through onValueChange. Its colors
                        // and border switch to muted variants when inactive.
                        BasicTextField(
                            value = value,
                            onValueChange = onValueChange,
                            enabled = active,
                            modifier = Modifier
                                .weight(1f)
                                .background(if (active) c.surface else c.bg, RoundedCornerShape(d.radiusFull))
                                .border(1.dp, if (active) c.borderStrong else c.border, RoundedCornerShape(d.radiusFull))
                                .padding(horizontal = d.space4, vertical = 14.dp)
                                .testTag("ds.chat.input"),
                            textStyle = PfTheme.type.lead.copy(
                                color = if (active) c.text else c.textMuted,
                                fontSize = 16.sp,
                            ),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                            keyboardActions = KeyboardActions(
                                onSend = { if (active && sendEnabled) onSend() },
                            ),
                            maxLines = 4,
                            cursorBrush = SolidColor(c.accent),
                            decorationBox = { inner ->
                                Box(contentAlignment = Alignment.TopStart) {
                                    // The placeholder appears whenever value is empty, including
                                    // when the field is disabled. inner() is drawn after it, so
                                    // the text and cursor render on top.
                                    if (value.isEmpty()) {
                                        Text(
                                            text = placeholder,
                                            style = PfTheme.type.lead.copy(fontSize = 16.sp),
                                            color = c.textMuted,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                    inner()
                                }
                            },
                        )
                        // The send button is a touch-sized circle. Its click handler, background
                        // and icon tint all use the same active && sendEnabled condition, and
                        // Role.Button tells accessibility services it is a button.
                        Box(
                            modifier = Modifier
                                .size(d.touch)
                                .background(
                                    if (active && sendEnabled) c.accent else c.border,
                                    RoundedCornerShape(d.radiusFull),
                                )
                                .clickable(
                                    enabled = active && sendEnabled,
                                    role = Role.Button,
                                    onClick = onSend,
                                )
                                .testTag("ds.chat.send"),
                            contentAlignment = Alignment.Center,
                        ) {
                            PfIcon(
                                name = "send", contentDescription = "Отправить",
                                tint = if (active && sendEnabled) c.onAccent else c.textMuted,
                            )
                        }
                    }
                }
            }
            // The spacer and the disclaimer are outside the when, so they appear in every state,
            // including both banners.
            Spacer(Modifier.height(d.space2))
            Text(
                text = "Помощник может ошибаться — сверяйте цифры с операциями",
                style = PfTheme.type.hint,
                color = c.textMuted,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        }
        // windowInsetsPadding gives this empty spacer the height of the navigation-bar inset, so
        // the nav background extends under the system bar.
        Spacer(Modifier.windowInsetsPadding(PfInsets.navigationBars))
    }
}
