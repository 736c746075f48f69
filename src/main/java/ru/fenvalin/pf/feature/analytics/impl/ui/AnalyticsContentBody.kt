/*
 * Draws the analytics screen as one full-size column: a header, then stacked warnings and error
 * messages, then one body picked by a priority chain, then an optional snackbar. Every choice is
 * read from the AnalyticsUiState passed in, so the caller must build a new instance for each state
 * change. Retries go through handlers.refresh or handlers.retryPeriodChange, and snackbar expiry
 * goes through handlers.consumeSnackbarAfterDelay. Navigation goes through actions.back and
 * actions.openUpload.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.common.error.UserMessage
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfSnackbar
import ru.fenvalin.pf.core.designsystem.components.PfTabHeader
import ru.fenvalin.pf.core.designsystem.components.ConnectionFailureState
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Holds only the inputs for one render; it keeps no state of its own between recompositions.
 */
internal class AnalyticsContentBody(
    private val actions: AnalyticsActions,
    private val state: AnalyticsUiState,
    private val dimens: PfDimens,
    private val handlers: AnalyticsHandlers,
) {
    @Composable
    fun BoxScope.Render() {
    Column(
        Modifier.fillMaxSize().testTag("analytics.screen"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A non-null back action means the screen was pushed onto a stack, so it gets a page
        // header with a back control; otherwise it is a tab root.
        if (actions.back != null) {
            PfPageHeader("Аналитика", back = actions.back)
        } else {
            PfTabHeader("Аналитика")
        }
        // A local copy lets the later null and hasData checks smart-cast without reading
        // state.data again.
        val data = state.data
        // The text picks the first true flag: recovery used, then recovery available, then
        // neither. The reload button appears only when recovery is available and retryReady is
        // also true.
        if (state.unknownMutation) {
            PfNotice(
                text = if (state.unknownReadRecoveryUsed) {
                    "Аналитика загружается отдельно. Результат прежнего действия «Не подписка» остаётся неизвестным."
                } else if (state.unknownReadRecoveryAvailable) {
                    "Можно заново загрузить аналитику. Это не подтвердит результат прежнего действия «Не подписка»."
                } else {
                    "Прежние показатели сохранены. Если платёж остаётся в списке, повторите «Не подписка», когда повтор станет доступен."
                },
                modifier = Modifier
                    .padding(dimens.space4)
                    .testTag("analytics.unknown_mutation"),
                tone = NoticeTone.WARNING,
                title = "Результат изменения не подтверждён",
                action = if (state.unknownReadRecoveryAvailable && state.retryReady) {
                    { PfButton("Загрузить заново", onClick = { handlers.refresh() }) }
                } else {
                    null
                },
            )
        }
        // Both zone checks below compare by == against this message, so they depend on UserMessage
        // equality, not identity.
        val unsupportedZoneMessage = UserMessage.from(
            "Устройство не поддерживает часовой пояс этих данных",
        )
        // A null errorPresentation makes the safe call null, so this is false rather than failing.
        val readFailsByZone = state.errorPresentation?.userMessage == unsupportedZoneMessage
        val periodFailsByZone =
            state.periodChangeErrorPresentation?.userMessage == unsupportedZoneMessage
        // The limit error is only worth showing over visible preserved data. That means the
        // assistant block is on, nothing is loading, the device is online, preparation has not
        // timed out, and data has content.
        val preservedDataVisible = state.blocks.assistant && !state.loading &&
            !state.offline && !state.preparationTimedOut && data != null && data.hasData
        // The retry lambda is remembered per handlers instance. takeIf swaps it for null when
        // limitRetryReady is false, which hides the button.
        state.limitErrorPresentation?.takeIf { preservedDataVisible }?.let { limitError ->
            ErrorMessage(
                limitError,
                "Не получилось обновить лимит вопросов",
                modifier = Modifier.padding(PfTheme.dimens.space4),
                onRetry = remember(handlers) {
                    { handlers.refresh() }
                }.takeIf { state.limitRetryReady },
            )
        }
        // A period error caused by the unsupported zone is hidden while sourceZoneUnsupported is
        // set, because the zone notice below offers its retry instead.
        state.periodChangeErrorPresentation?.takeIf {
            !(state.sourceZoneUnsupported && periodFailsByZone)
        }?.let { periodError ->
            ErrorMessage(
                periodError,
                "Не удалось сменить период",
                modifier = Modifier.padding(dimens.space4),
                onRetry = if (state.periodChangeRetryReady) {
                    remember(handlers) { { handlers.retryPeriodChange() } }
                } else {
                    null
                },
                retryModifier = Modifier.testTag("analytics.period.retry"),
            )
        }
        // The same zone suppression applies to read errors. A pending snackbar text replaces the
        // default title, and the retry is withheld while that snackbar is set.
        state.errorPresentation?.takeIf { !(state.sourceZoneUnsupported && readFailsByZone) }
            ?.let { error ->
            ErrorMessage(
                error,
                state.snackbar ?: "Не получилось загрузить аналитику",
                modifier = Modifier.padding(dimens.space4),
                onRetry = if (state.retryReady && state.snackbar == null) {
                    remember(handlers) { { handlers.refresh() } }
                } else {
                    null
                },
                retryModifier = Modifier.testTag("analytics.retry"),
            )
        }
        // The unsupported-zone handling folds the read failure into one
        // recoverable notice instead of a duplicate error state.
        if (state.sourceZoneUnsupported) {
            // The period retry wins over the read retry. Example: both errors are the zone message
            // and both retries are ready, so the button calls retryPeriodChange.
            PfNotice(
                text = "Устройство не поддерживает часовой пояс этих данных",
                modifier = Modifier.padding(dimens.space4),
                tone = NoticeTone.WARNING,
                action = if (periodFailsByZone && state.periodChangeRetryReady) {
                    { PfButton("Повторить", onClick = { handlers.retryPeriodChange() }) }
                } else if (readFailsByZone && state.retryReady) {
                    { PfButton("Повторить", onClick = { handlers.refresh() }) }
                } else {
                    null
                },
            )
            // When old data still has content it stays on screen, and this hint marks it as
            // preserved.
            if (data != null && data.hasData) {
                Text(
                    "Показаны прежние данные",
                    Modifier.padding(horizontal = dimens.space4),
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.hint,
                )
            }
        }
        // The first matching branch wins. Example: loading is true and offline is true, so the
        // updating placeholder shows, not the offline state. With an unconfirmed mutation,
        // recovery unused and no data, the body stays empty.
        if (state.unknownMutation && !state.unknownReadRecoveryUsed && data == null) {
            // An unconfirmed change with nothing recovered shows only the notice above.
        } else if (state.loading || (data != null && !data.hasData && data.state?.recalculating == true)) {
            // Loading, or a report still being recalculated without data.
            Column(
                Modifier.weight(1f).fillMaxWidth().padding(dimens.space5).testTag("analytics.updating"),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) { PfEmptyState("bar-chart", "Обновляем аналитику", "Подготавливаем показатели по вашим выпискам") }
        } else if (state.errorPresentation != null && data == null) {
            // A read failure with nothing to show is covered by the messages above.
        } else if (state.offline) {
            // Offline always offers a refresh, unlike other states that wait for retryReady.
            ConnectionFailureState(Modifier.testTag("analytics.offline")) {
                PfButton("Повторить", onClick = { handlers.refresh() })
            }
        } else if (state.preparationTimedOut) {
            // The retry slot is always passed but draws nothing until retryReady is true.
            PfEmptyState(
                icon = "bar-chart",
                title = "Аналитика ещё готовится",
                subtitle = "Выписка загружена. Попробуйте обновить показатели чуть позже",
                retry = {
                    if (state.retryReady) {
                        PfButton("Обновить", onClick = { handlers.refresh() })
                    }
                },
                modifier = Modifier.testTag("analytics.preparation_timeout"),
            )
        } else if (data != null && data.hasData) {
            // weight(1f) gives this column the height left under the header and messages. The
            // padding is placed after verticalScroll, so it scrolls with the content.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = dimens.space5)
                    .padding(top = dimens.space2, bottom = dimens.space6),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Reached only with non-null data whose hasData is true, after all loading, error,
                // offline and timeout cases have been ruled out.
                Content(data, state, handlers, actions)
            }
        } else {
            // Nothing to show yet; offers an upload when it is available.
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .padding(
                        start = dimens.space5,
                        end = dimens.space5,
                        bottom = dimens.space6,
                    ).testTag("analytics.empty"),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // With the upload block off, the subtitle is null and no upload button follows,
                // leaving only the title.
                PfEmptyState(
                    icon = "bar-chart",
                    title = "Аналитики пока нет",
                    subtitle = if (state.blocks.upload) {
                        "Загрузите выписку — покажем расходы по категориям, доходы и разницу между ними, и помощник сможет ответить на вопросы о ваших деньгах"
                    } else {
                        null
                    },
                    contentPadding = PaddingValues(
                        start = dimens.space8,
                        top = dimens.space8,
                        end = dimens.space8,
                        bottom = dimens.space6,
                    ),
                )
                // The button's onClick is actions.openUpload, passed as is without wrapping.
                if (state.blocks.upload) {
                    PfButton(
                        "Загрузить выписку",
                        onClick = actions.openUpload,
                        variant = ButtonVariant.PRIMARY,
                        fullWidth = true,
                    )
                }
            }
        }
        // The snackbar shows only when no load failure is on the page.
        state.snackbar?.takeIf { state.errorPresentation == null }?.let { text ->
            LaunchedEffect(text) { handlers.consumeSnackbarAfterDelay() }
            // The effect above is keyed on the text, so a new message restarts the delayed
            // consume. The snackbar is skipped while errorPresentation is set, because the error
            // message then shows that text as its title.
            PfSnackbar(text, Modifier.padding(dimens.space4))
        }
    }
    }
}
