/*
 * Renders one list row inside a BoxWithConstraints: an optional accent icon, a title and
 * description column with an optional value laid out through FlexShrinkPair, then at most one
 * trailing element. The class holds every row setting from its constructor and draws only when
 * invoked with the box scope, whose maxWidth is what caps the value's width. When valueLabel is
 * present, the merged semantics node gets one content description built from the title,
 * description and valueLabel.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfDimens

/**
 * Содержимое BoxWithConstraints внутри [PfListRow]: иконка, заголовок с описанием и значение,
 * затем кастомный виджет, переключатель или шеврон.
 */
private class PfListRowBoxContent(
    private val dimens: PfDimens,
    private val clickable: Modifier,
    private val divider: Boolean,
    private val valueLabel: String?,
    private val title: String,
    private val description: String?,
    private val icon: String?,
    private val scheme: PfColorScheme,
    private val value: String?,
    private val trailing: (@Composable () -> Unit)?,
    private val isSwitch: Boolean,
    private val switchChecked: Boolean?,
    private val chevron: Boolean,
    private val tone: RowTone,
    private val valueAccent: Boolean,
) {
    /**
     * The cap is derived from the box width. For example, with maxWidth 360dp and space4 at 16dp,
     * the value may take at most (360 - 32) / 2 = 164dp.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Значение занимает не больше половины ширины без горизонтальных отступов.
        val valueMaxWidth = (boxScope.maxWidth - dimens.space4 * 2) / 2
        // The clickable and defaultMinSize modifiers come before padding, so the touch area and
        // the minimum height both include the padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(clickable)
                // С разделителем минимальная высота строки на 1dp меньше.
                .defaultMinSize(minHeight = if (divider) dimens.row - 1.dp else dimens.row)
                .padding(horizontal = dimens.space4, vertical = dimens.space2)
                .semantics(mergeDescendants = true) {
                    // При заданной valueLabel строка озвучивается целиком: заголовок, описание, значение.
                    if (valueLabel != null) {
                        // listOfNotNull drops a missing description. So title "Wi-Fi", no
                        // description and valueLabel "On" produce "Wi-Fi, On".
                        contentDescription =
                            listOfNotNull(title, description, valueLabel).joinToString(", ")
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(dimens.space3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is always tinted accent, whatever the tone.
            if (icon != null) {
                PfIcon(icon, size = dimens.iconMd, tint = scheme.accent)
            }
            // weight(1f) gives the pair the width left after the icon and the trailing element.
            // endMaxWidth limits the value slot to valueMaxWidth.
            FlexShrinkPair(
                modifier = Modifier.weight(1f),
                gap = dimens.space3,
                endMaxWidth = valueMaxWidth,
                start = {
                    Column(Modifier.fillMaxWidth()) {
                        // With a description, the title gets one line at a 15sp copy of the label
                        // style. Without one, it may wrap to two lines at the base label style.
                        Text(
                            title,
                            maxLines = if (description != null) 1 else 2,
                            overflow = TextOverflow.Ellipsis,
                            style = if (description != null) {
                                dimens.t.label.copy(fontSize = 15.sp)
                            } else {
                                dimens.t.label
                            },
                            color = when (tone) {
                                // Tone changes only the title colour. The description always uses
                                // textMuted.
                                RowTone.DANGER -> scheme.danger
                                RowTone.MUTED -> scheme.textMuted
                                RowTone.DEFAULT -> scheme.text
                                RowTone.ACCENT -> scheme.accent
                            },
                        )
                        if (description != null) {
                            Text(
                                description,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = dimens.t.caption,
                                color = scheme.textMuted,
                            )
                        }
                    }
                },
                end = if (value != null) {
                    {
                        // softWrap false together with maxLines 1 keeps the value on a single line
                        // and ellipsizes it once it outgrows its slot.
                        Text(
                            value,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            style = if (valueAccent) {
                                // valueAccent switches the style and the colour together:
                                // numMedium in accent, otherwise bodySmall in textMuted.
                                dimens.t.numMedium
                            } else {
                                dimens.t.bodySmall
                            },
                            color = if (valueAccent) scheme.accent else scheme.textMuted,
                        )
                    }
                } else {
                    null
                },
            )
            // Only one trailing element is drawn, chosen in this order: custom trailing, then
            // switch, then chevron. With none of them set, the row ends at the text. The switch
            // branch requires switchChecked to be non-null, because the !! throws otherwise.
            if (trailing != null) {
                trailing()
            } else if (isSwitch) {
                // Переключатель только для отображения: без обработчика изменения.
                PfSwitch(
                    checked = switchChecked!!,
                    onCheckedChange = null,
                )
            } else if (chevron) {
                // The chevron uses a fixed 18dp size and textFaint rather than a dimens size.
                PfIcon("chevron-right", size = 18.dp, tint = scheme.textFaint)
            }
        }
    }
}
