package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Раскладка истории по ширине: от 600 dp — две колонки. */
internal class HistoryLayout(maxWidth: Dp) {
    val twoColumn: Boolean = maxWidth >= 600.dp
}

/** Колонка двухколоночной раскладки с порядковым номером слева направо. */
internal class HistoryPane(val index: Int)

@Composable
internal fun RowScope.HistoryPaneColumn(weight: Float, pane: HistoryPane, content: @Composable () -> Unit) {
    Column(Modifier.weight(weight).fillMaxHeight().testTag("statements.history.pane.${pane.index}")) { content() }
}

/** Левая колонка: пояснение и кнопка загрузки. */
@Composable
internal fun HistoryUploadPane(dimens: PfDimens, state: HistoryUiState, onUpload: () -> Unit) {
    Column(Modifier.padding(start = dimens.space5, top = dimens.space4)) {
        Text(
            "Удаление загрузки убирает только операции, которых нет в других загрузках",
            style = PfTheme.type.hint,
            color = PfTheme.colors.textMuted,
        )
        if (state.uploadEnabled) {
            PfButton(
                text = "Загрузить новую выписку",
                onClick = onUpload,
                variant = ButtonVariant.PRIMARY,
                fillWidth = true,
                modifier = Modifier.padding(top = dimens.space4).testTag("statements.history.upload"),
            )
        }
    }
}

/** Правая колонка: прокручиваемый список загрузок. */
@Composable
internal fun HistoryListPane(
    onOpenUnread: (String, Boolean) -> Unit,
    list: StatementsList,
    onAskDelete: (Upload) -> Unit,
    dimens: PfDimens,
    scheme: PfColorScheme,
) {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(end = dimens.space5, top = dimens.space4, bottom = dimens.space4)) {
        PfCard(flush = true) {
            HistoryUploadRows(list, onAskDelete, onOpenUnread)
        }
    }
}
