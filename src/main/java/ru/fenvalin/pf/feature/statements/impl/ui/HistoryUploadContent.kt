/*
 * Builds the single-column statements history screen as one scrollable Column. The Column shows an
 * optional warning about the first data gap, the list of uploads inside a card, a footnote about
 * deletion, and an upload button when uploading is enabled. HistorySingleColumn is the entry
 * point; it forwards to the private HistoryUploadContent. HistoryUploadContent passes the delete
 * and open callbacks on to HistoryUploadRows and uses onUpload only for the bottom button. The
 * available height comes from the enclosing BoxWithConstraints and sets the Column's minimum
 * height.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Must run inside BoxWithConstraints because it reads maxHeight from that scope.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
private fun BoxWithConstraintsScope.HistoryUploadContent(
    dimens: PfDimens,
    list: StatementsList,
    scheme: PfColorScheme,
    state: HistoryUiState,
    onUpload: () -> Unit,
    onAskDelete: (Upload) -> Unit,
    onOpenUnread: (String, Boolean) -> Unit,
) {
    // This is read before verticalScroll makes the vertical constraint unbounded, so it is the
    // real visible height of the box.
    val viewport = maxHeight
    // Скроллируемый контент не ниже видимой области: баннер о пропуске (если есть),
    // карточка со списком загрузок, сноска и кнопка загрузки внизу.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .heightIn(min = viewport)
                .padding(
                    start = dimens.space5,
                    top = dimens.space4,
                    end = dimens.space5,
                    bottom = dimens.space4,
                ),
    ) {
        // Баннер о первом пропуске в данных.
        list.summary?.gaps?.firstOrNull()?.let { gap ->
            val from = gap.from.toLocalDate()
            // The end day comes from a helper that takes the whole gap, while the start day is
            // converted directly from gap.from.
            val to = RussianDates.lastDayOf(gap)
            // Only the first gap is announced, even when the summary lists several.
            PfNotice(
                text = "Нет данных за ${RussianDates.dayRange(from, to)} — загрузите выписку за эти дни",
                tone = NoticeTone.WARNING,
            )
            // This spacer sits inside the let block, so when there is no gap the card starts right
            // at the top padding.
            Spacer(modifier = Modifier.height(dimens.space3))
        }

        // All upload rows share one card, and the dividers between them come from
        // HistoryUploadRows.
        PfCard(flush = true) {
            HistoryUploadRows(list, onAskDelete, onOpenUnread)
        }

        // The footnote is shown whether or not uploading is enabled.
        Text(
            text = "Удаление загрузки убирает только операции, которых нет в других загрузках",
            style = PfTheme.type.hint,
            color = scheme.textMuted,
            modifier = Modifier.padding(top = dimens.space2),
        )

        // When uploading is disabled, neither the spacer nor the button is added, so the column
        // ends at the footnote.
        if (state.uploadEnabled) {
            // Кнопка прижата к низу.
            Spacer(modifier = Modifier.weight(1f).heightIn(min = dimens.space6))
            // The test tag lets UI tests find this button.
            PfButton(
                text = "Загрузить новую выписку",
                onClick = onUpload,
                variant = ButtonVariant.PRIMARY,
                fillWidth = true,
                modifier = Modifier.testTag("statements.history.upload"),
            )
        }
    }
}

/** Одна колонка: весь список со сноской и кнопкой загрузки. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun BoxWithConstraintsScope.HistorySingleColumn(
    onOpenUnread: (String, Boolean) -> Unit,
    state: HistoryUiState,
    onUpload: () -> Unit,
    list: StatementsList,
    presentation: HistoryLayout,
    onAskDelete: (Upload) -> Unit,
    scheme: PfColorScheme,
    dimens: PfDimens,
    index: Int,
) {
    // All arguments except presentation and index are passed on unchanged.
    HistoryUploadContent(dimens, list, scheme, state, onUpload, onAskDelete, onOpenUnread)
}
