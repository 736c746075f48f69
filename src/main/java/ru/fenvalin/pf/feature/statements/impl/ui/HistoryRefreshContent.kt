package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ConnectionFailureState
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfSnackbar
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfInsets

// Content of the upload history page inside its refresh container.
@Composable
internal fun HistoryRefreshContent(
        state: HistoryUiState,
        dimens: PfDimens,
        scheme: PfColorScheme,
        onOpenUnread: (String, Boolean) -> Unit,
        onAskDelete: (Upload) -> Unit,
        onUpload: () -> Unit,
        onRetry: () -> Unit,
        onBack: () -> Unit,
        onSnackbarShown: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(PfInsets.navigationBars)
            .testTag("statements.history"),
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxSize()) {
            PfPageHeader(title = "История загрузок", onBack = onBack)
            val list = state.list

            // Outcome of the just-finished upload gets its own error block.
            val finalOutcome = state.resultErrorPresentation
            if (finalOutcome != null) {
                ErrorMessage(
                    finalOutcome,
                    "Не получилось обработать загрузку. Можно выбрать файл снова",
                    Modifier.padding(dimens.space4),
                )
            }

            val loadFailure = state.errorPresentation
            if (loadFailure != null) {
                // A pending snackbar message replaces the default text here. Retry is offered only
                // when the state is ready for it and no snackbar message is shown.
                val text = state.snackbar ?: "Не получилось загрузить историю"
                ErrorMessage(
                    loadFailure,
                    text,
                    Modifier.padding(dimens.space4),
                    onRetry = if (state.retryReady && state.snackbar == null) onRetry else null,
                )
            }

            // Branch order matters: loading hides everything below the header, even the list. A
            // load failure with no list shows only the error block. If a list is still present, it
            // is drawn below the error block.
            if (state.loading) {
                // Nothing below the header while loading.
            } else if (loadFailure != null && list == null) {
                // The error message above is the screen message; do not stack
                // a second one.
            } else if (state.offline) {
                // No connection.
                ConnectionFailureState {
                    PfButton("Повторить", onRetry)
                }
            } else if (list != null && list.uploads.isNotEmpty()) {
                // Weight 1 gives the list whatever height remains under the header and any error
                // blocks.
                BoxWithConstraints(
                    modifier = Modifier
                        .weight(1f),
                ) {
                    // The layout choice depends only on the available width, so it changes on
                    // resize or rotation.
                    val presentation = HistoryLayout(maxWidth)
                    if (presentation.twoColumn) {
                        var index = 0
                        Row(horizontalArrangement = Arrangement.spacedBy(dimens.space6), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                            // The post-increments give the two panes indices 0 and 1, in
                            // left-to-right order.
                            val uploadPane = HistoryPane(index++)
                            // The panes split the row 0.4 to 0.6, with the upload pane on the left
                            // and the list on the right.
                            HistoryPaneColumn(weight = 0.4f, pane = uploadPane) {
                                HistoryUploadPane(dimens, state, onUpload)
                            }
                            val listPane = HistoryPane(index++)
                            HistoryPaneColumn(weight = 0.6f, pane = listPane) {
                                HistoryListPane(onOpenUnread, list, onAskDelete, dimens, scheme)
                            }
                        }
                    } else {
                        var index = 0
                        HistorySingleColumn(onOpenUnread, state, onUpload, list, presentation, onAskDelete, scheme, dimens, index++)
                    }
                }
            } else {
                // Empty state; the upload button shows only when uploading is enabled.
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(start = dimens.space5, end = dimens.space5, top = dimens.space4, bottom = dimens.space4)
                        .testTag("statements.history.empty"),
                ) {
                    PfEmptyState(
                        "file-text",
                        "Загрузок пока нет",
                        "Загрузите выписку Т-Банка — разберём операции и посчитаем аналитику",
                    )
                    if (state.uploadEnabled) {
                        PfButton(
                            "Загрузить выписку",
                            onUpload,
                            Modifier.testTag("statements.history.upload"),
                            ButtonVariant.PRIMARY,
                            enabled = true,
                        )
                    }
                }
            }
        }
        // The snackbar shows only when no load error is on screen.
        state.snackbar
            ?.takeIf { state.errorPresentation == null }
            ?.let { message ->
                LaunchedEffect(message) {
                    // This is keyed on the message text, so it fires once per distinct message. If
                    // the same text arrives again while the snackbar is still composed, it does
                    // not fire again. The snackbar is reported as shown after three seconds.
                    historySnackbarDelay(onSnackbarShown)
                }
                // The bottom inset is space4 + control + space2. This keeps the snackbar one
                // control height plus a small gap clear of the bottom edge.
                PfSnackbar(message = message, modifier = Modifier.align(Alignment.BottomCenter).padding(start = dimens.space5, end = dimens.space5, bottom = dimens.space4 + dimens.control + dimens.space2))
            }
    }
}
