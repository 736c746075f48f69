/*
 * Lays out one data row inside a BoxWithConstraints: a weighted left column with the label and an
 * optional sublabel, the value text on the right, and a chevron for clickable rows. The receiver's
 * maxWidth sets the width cap for values that are not amounts. A non-null onClick turns on
 * clicking, the minimum height, centered vertical alignment and the chevron together. Semantics
 * merge the descendants so the row reads as one node.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Содержимое строки данных: подпись с необязательной подписью второго уровня слева,
 * значение справа и шеврон для кликабельной строки.
 */
@Composable
internal fun BoxWithConstraintsScope.PfDataRowContent(
    label: String,
    value: String,
    valueLabel: String?,
    amount: Boolean,
    valueColor: Color,
    valueStyle: TextStyle,
    sublabel: String?,
    total: Boolean,
    divider: Boolean,
    onClick: (() -> Unit)?,
    dimens: PfDimens,
    scheme: PfColorScheme,
) {
    // Потолок ширины значения — 60 % ширины строки.
    val valueMaxWidth = maxWidth * 0.6f
    // The modifier order matters: clickable comes before padding, so the ripple and touch area
    // cover the padding, and the minimum height includes the vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) {
                    // С разделителем минимальная высота уменьшается на 1dp.
                    Modifier
                        .clickable(role = Role.Button, onClick = onClick)
                        .defaultMinSize(minHeight = if (divider) dimens.touch - 1.dp else dimens.touch)
                } else {
                    // Rows that cannot be clicked get no minimum height, so their height comes
                    // only from the content plus padding.
                    Modifier
                },
            )
            .padding(vertical = dimens.space2)
            .semantics(mergeDescendants = true) {
                // For example, label "Balance" with valueLabel "500 rubles" gives "Balance, 500
                // rubles". Without a valueLabel, no description is set.
                if (valueLabel != null) {
                    contentDescription = "$label, $valueLabel"
                }
            },
        horizontalArrangement = Arrangement.spacedBy(dimens.space3),
        verticalAlignment = if (onClick != null) Alignment.CenterVertically else Alignment.Top,
    ) {
        // weight(1f) gives the label column only the width left after the value and chevron are
        // measured, so long labels wrap instead of pushing the value out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Total rows set their label in bold.
            Text(
                text = label,
                color = scheme.text,
                style = if (total) PfTheme.type.body.copy(fontWeight = FontWeight.Bold) else PfTheme.type.body,
            )
            if (sublabel != null) {
                Text(text = sublabel, color = scheme.textMuted, style = PfTheme.type.hint)
            }
        }
        // Суммы выводятся в одну строку без переноса; прочие значения ограничены по ширине.
        if (amount) {
            // Amounts have no width cap. A long amount takes width from the weighted label column
            // rather than wrapping.
            Text(
                text = value,
                color = valueColor,
                textAlign = TextAlign.End,
                softWrap = false,
                maxLines = 1,
                style = valueStyle,
            )
        } else {
            // On a 300dp row the cap is 180dp, and longer values wrap inside it.
            Text(
                text = value,
                modifier = Modifier.widthIn(max = valueMaxWidth),
                color = valueColor,
                textAlign = TextAlign.End,
                style = valueStyle,
            )
        }
        // The chevron has a null description because the merged row, with Role.Button, already
        // describes the action.
        if (onClick != null) {
            PfIcon(
                name = "chevron-right",
                contentDescription = null,
                size = 18.dp,
                tint = scheme.textFaint,
            )
        }
    }
}
