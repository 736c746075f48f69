/*
 * Shows one operation's details and a bottom sheet for changing its category. DetailScreen reads
 * the view-model state together with the time zone and current date from LocalPfClock, then hands
 * them and the view-model callbacks to DetailContent. DetailContent draws everything from that
 * state and its parameters: a pull-to-refresh page with a header, an optional error, one body
 * branch and a snackbar, plus the category sheet while the picker is open. Hero and dateTime turn
 * the amount and the time into text in the given zone.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.delay
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationStatus
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfBottomSheet
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfIconTile
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfRefreshContainer
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.components.PfSnackbar
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat

@Composable
internal fun DetailScreen(onBack: () -> Unit, vm: DetailViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen recomposes from the latest state when it returns to the foreground.
    val state by vm.state.collectAsStateWithLifecycle()
    // The zone and today come from the composition-local clock rather than the system, and are
    // passed down as plain parameters.
    val clock = LocalPfClock.current
    DetailContent(
        state = state,
        zone = clock.zone,
        today = clock.today(),
        onBack = onBack,
        onRetry = vm::load,
        onOpenPicker = vm::openPicker,
        onClosePicker = vm::closePicker,
        onChoose = vm::choose,
        onSave = vm::save,
        onSnackbarShown = vm::consumeSnackbar,
        onRefresh = vm::refresh,
    )
}

/**
 * onRefresh defaults to onRetry, so a caller that passes no separate refresh action reloads on a
 * swipe. pickerQuery is forwarded unchanged to CategoryList.
 */
@Composable
@Suppress("LongParameterList")
internal fun DetailContent(
    state: DetailUiState,
    zone: ZoneId,
    today: LocalDate,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onOpenPicker: () -> Unit,
    onClosePicker: () -> Unit,
    onChoose: (String) -> Unit,
    onSave: () -> Unit,
    onSnackbarShown: () -> Unit,
    pickerQuery: String = "",
    onRefresh: () -> Unit = onRetry,
) {
    val d = PfTheme.dimens
    PfRefreshContainer(
        refreshing = state.refreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
        // Обновление жестом недоступно во время сохранения, при открытом выборе категории и для пропавшей операции.
        enabled = !state.saving && !state.picker && !state.notFound,
    ) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(PfInsets.navigationBars)
            .testTag("operations.detail"),
    ) {
        val op = state.operation
        // Пока операции нет или у неё нет названия, в шапке просто «Операция».
        val headerTitle = op?.let { OperationFormat.title(it.title) } ?: "Операция"
        PfPageHeader(
            title = headerTitle,
            onBack = onBack,
            // Тег заголовка ставим только когда операция загружена.
            modifier = if (op != null) Modifier.testTag("operations.detail.title") else Modifier,
        )
        // The error block sits above the body and appears whenever errorPresentation is set,
        // whichever body branch is chosen below.
        state.errorPresentation?.let { presentation ->
            ErrorMessage(
                presentation = presentation,
                // Для пропавшей операции свой текст.
                fallback = if (state.notFound) {
                    "Операции больше нет. Возможно, удалили загрузку, в которой она была"
                } else {
                    "Не получилось загрузить"
                },
                // Повтор предлагаем, только если операция не пропала и повтор уже доступен.
                onRetry = onRetry.takeIf { !state.notFound && state.retryReady },
                modifier = Modifier.padding(d.space4),
            )
        }
        when {
            // The branch order matters: loading hides the body first, then an error already shown
            // above suppresses the empty states. Example: notFound true with errorPresentation
            // null shows the file-text empty state. op null with no error shows the alert-triangle
            // state, whose retry button does not depend on retryReady.
            state.loading -> {}
            // Ошибка уже показана выше.
            state.errorPresentation != null && (state.notFound || op == null) -> {}
            state.notFound -> PfEmptyState(
                icon = "file-text",
                title = "Операции больше нет",
                description = "Возможно, удалили загрузку, в которой она была",
            )
            op == null -> PfEmptyState(
                icon = "alert-triangle",
                title = "Не получилось загрузить",
                description = "Проверьте интернет и попробуйте ещё раз",
                action = { PfButton("Повторить", onRetry) },
            )
            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = d.space5, top = d.space4, end = d.space5, bottom = d.space4),
                verticalArrangement = Arrangement.spacedBy(d.space5),
            ) {
                Hero(op, zone)
                // Tapping the operation card opens the category picker.
                PfCard(tappable = true) {
                    OperationCard(op = op, onClick = onOpenPicker)
                }
                Column {
                    PfSectionTitle(text = "Из выписки")
                    Spacer(Modifier.height(d.space2))
                    PfCard {
                        OperationSummary(op = op, zone = zone, today = today)
                    }
                }
                // Only a PENDING operation gets the note that the amount may still change.
                if (op.status == OperationStatus.PENDING) {
                    PfNotice(
                        title = "Операция ещё не проведена банком — сумма может измениться",
                        tone = NoticeTone.INFO,
                    )
                }
            }
        }
        // The effect is keyed on the snackbar text, so a new text restarts the timer. After the
        // delay, onSnackbarShown is expected to clear the text, which removes the snackbar. If the
        // same text is set again while still shown, the timer is not restarted.
        state.snackbar?.let { snackbar ->
            LaunchedEffect(snackbar) {
                delay(SNACKBAR_MS)
                onSnackbarShown()
            }
            PfSnackbar(text = snackbar, modifier = Modifier.padding(d.space4))
        }
    }
    }
    // The sheet is drawn outside the refresh container and reads op again, because the earlier op
    // lives inside the Column lambda. It needs a loaded operation because the save rule compares
    // against op.categoryId. Example: with draft "a" and current category "a", or with no draft,
    // Save stays disabled.
    val op = state.operation
    if (state.picker && op != null) {
        PfBottomSheet(
            "Категория",
            onClosePicker,
            footer = {
                state.pickerError?.let { error ->
                    val presentation = state.pickerErrorPresentation
                    // A picker error with a presentation is shown through ErrorMessage, using the
                    // raw text as its fallback. Without a presentation, the text appears as a
                    // compact warning notice.
                    if (presentation != null) {
                        ErrorMessage(presentation = presentation, fallback = error)
                    } else {
                        PfNotice(title = error, tone = NoticeTone.WARNING, compact = true)
                    }
                    // This spacer separates the error from the Save button and is added only when
                    // there is an error.
                    Spacer(Modifier.height(PfTheme.dimens.space3))
                }
                PfButton(
                    "Сохранить",
                    onSave,
                    Modifier.testTag("operations.detail.save"),
                    ButtonVariant.PRIMARY,
                    fullWidth = true,
                    enabled = state.draftCategoryId != null && state.draftCategoryId != op.categoryId,
                    loading = state.saving,
                    loadingText = "Сохраняем…",
                )
            },
            scrollable = false,
        ) {
            // Only own transfers get this caption. It explains that choosing a category may split
            // the transfer into a debit and a credit.
            if (op.kind == OperationKind.OWN_TRANSFER) {
                Text(
                    "Если это не перевод себе, разделим его на списание и зачисление: выбранная категория — подходящей стороне, другой — категория банка",
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.caption,
                )
            }
            // The chosen item is reduced to its id before reaching onChoose. weight(1f, fill =
            // false) lets the list shrink to its content while staying within the space left above
            // the footer.
            CategoryList(
                state.categories,
                state.pickerKinds,
                state.draftCategoryId,
                { onChoose(it.id) },
                true,
                Modifier.weight(1f, fill = false),
                pickerQuery,
            )
        }
    }
}

@Composable
private fun Hero(op: OperationDetails, zone: ZoneId) {
    val c = PfTheme.colors
    // Расход показываем со знаком по сумме, доход — всегда со знаком, остальное — без знака.
    val amount = when (op.kind) {
        OperationKind.EXPENSE -> OperationFormat.money(-op.amount, op.currency, Money.Sign.AUTO)
        OperationKind.INCOME -> OperationFormat.money(op.amount, op.currency, Money.Sign.ALWAYS)
        else -> OperationFormat.money(op.amount, op.currency, Money.Sign.NONE)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(PfTheme.dimens.space3), verticalAlignment = Alignment.Top) {
        PfIconTile(op.categoryIcon)
        Column {
            Text(OperationFormat.kindLabel(op.kind), color = c.textMuted, style = PfTheme.type.caption)
            // Only income uses the positive colour, and the amount is kept to one line.
            Text(
                text = amount,
                color = if (op.kind == OperationKind.INCOME) c.positive else c.text,
                style = PfTheme.type.amountLg,
                maxLines = 1,
            )
            // The OpenType feature "tnum" gives the digits equal widths, so the date and time do
            // not shift as the digits change.
            Text(
                text = OperationFormat.numericDateTime(op.occurredAt, zone),
                color = c.textMuted,
                style = PfTheme.type.caption.copy(fontFeatureSettings = "tnum"),
            )
        }
    }
}

/**
 * Formats the moment as a day label followed by a zero-padded 24-hour time.
 */
internal fun OffsetDateTime.dateTime(zone: ZoneId, today: LocalDate): String {
    // atZoneSameInstant keeps the instant and changes only the wall clock. Example: 23:30 at
    // offset +00:00, viewed in a zone three hours ahead, becomes 02:30 of the next day, so both
    // the day and the time shift.
    val t = atZoneSameInstant(zone)
    // RussianDates.day receives today's year alongside the date. The %02d patterns turn 9:05 into
    // "09:05".
    return "${RussianDates.day(t.toLocalDate(), today.year)}, %02d:%02d".format(t.hour, t.minute)
}
