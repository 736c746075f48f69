/*
 * Renders a fixed summary of stored data straight into the caller's column: a heading, a checklist
 * of three items, then a divider and a muted caption. Being a ColumnScope extension, it adds no
 * wrapper of its own, so the caller's column sets the outer layout. All colors, spacing, sizes and
 * type styles come from PfTheme.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ru.fenvalin.pf.core.designsystem.components.PfDivider
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

@Composable
internal fun ColumnScope.StoredDataSummary() {
        Text(
            text = "Что будем хранить",
            color = PfTheme.colors.text,
            style = PfTheme.type.bodyStrong,
        )
        // spacedBy adds space2 only between checklist rows; the top padding separates the list
        // from the heading.
        Column(
            modifier = Modifier.padding(top = PfTheme.dimens.space2),
            verticalArrangement = Arrangement.spacedBy(PfTheme.dimens.space2),
        ) {
            listOf(
                "Номер телефона — для входа",
                "Операции из выписок, которые вы загрузите, — для аналитики",
                "Сами файлы выписок — зашифрованными, чтобы поддержка могла разобраться с ошибкой разбора",
            ).forEach { line ->
                Row(verticalAlignment = Alignment.Top) {
                    // A null description makes screen readers skip the decorative icon. Top
                    // alignment keeps it beside the first line when a long item wraps.
                    PfIcon("check", contentDescription = null, size = PfTheme.dimens.iconMd, tint = PfTheme.colors.accent)
                    Spacer(Modifier.width(PfTheme.dimens.space3))
                    Text(text = line, color = PfTheme.colors.text, style = PfTheme.type.body)
                }
            }
        }
        // Matches the caption's space4 top padding, so the divider sits evenly between list and
        // caption.
        Spacer(Modifier.height(PfTheme.dimens.space4))
        PfDivider()
        Text(
            text = "Данные хранятся в России. Удалить их можно в любой момент — вместе с аккаунтом в профиле",
            modifier = Modifier.padding(top = PfTheme.dimens.space4),
            color = PfTheme.colors.textMuted,
            style = PfTheme.type.caption,
        )
}
