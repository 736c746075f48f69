/*
 * Renders the consent card's two DataList blocks, what is sent and what is not, with a divider
 * between them padded by space4 from the passed dimensions.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ru.fenvalin.pf.core.designsystem.components.PfDivider
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Списки передаваемых и не передаваемых ассистенту данных внутри карточки согласия.
 */
@Composable
internal fun ColumnScope.ConsentItemsContent(d: PfDimens) {
    // The included list uses the accent colour and the "check" marker; each list passes its own
    // string prefix as the last argument.
    DataList(
        "Передаём",
        "check",
        PfTheme.colors.accent,
        listOf(
            "Суммы, даты и категории операций",
            "Описания операций, включая имена получателей переводов",
            "Ваш вопрос и историю диалога",
        ),
        "assistant.consent.included.item",
    )
    Spacer(Modifier.height(d.space4))
    PfDivider()
    Spacer(Modifier.height(d.space4))
    // The excluded list is drawn in textMuted with the "x" marker, setting it apart from the
    // included one.
    DataList(
        "Не передаём",
        "x",
        PfTheme.colors.textMuted,
        listOf("Номер телефона из аккаунта", "Файлы выписок"),
        "assistant.consent.excluded.item",
    )
}
