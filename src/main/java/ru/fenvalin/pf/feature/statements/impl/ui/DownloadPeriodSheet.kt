/*
 * Shows a bottom sheet where the user picks an inclusive date range, either by typing ISO dates
 * into two fields or by tapping days in a month calendar, and then requests a download for that
 * range. The chosen dates live in UploadUiState as periodFrom and periodTo. The sheet keeps only
 * the visible month and the raw text of both fields as local state, and it reports every change
 * through onSelect so the caller can store the new pair. parseDownloadDay turns field text into a
 * date, or null when the text is not a full date.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfBottomSheet
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfIconButton
import ru.fenvalin.pf.core.designsystem.components.PfTextField
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.statements.impl.domain.DownloadPeriod

/** Нижний лист выбора периода выписки: даты вводятся вручную или выбираются в календаре. */
@Composable
public fun DownloadPeriodSheet(
    state: UploadUiState,
    onSelect: (LocalDate?, LocalDate?) -> Unit,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Without periodToday the sheet draws nothing at all. Today also caps forward month navigation
    // and disables tapping future days.
    val today = state.periodToday ?: return
    val from = state.periodFrom
    val to = state.periodTo
    // The calendar opens on the month of the end date, else the start date, else today. Because of
    // remember, later state changes do not move it; only the handlers below do.
    var month by remember { mutableStateOf(YearMonth.from(to ?: from ?: today)) }
    // Field text is held apart from the parsed dates so a half-typed value stays visible while
    // onSelect receives null for that end.
    var fromText by remember { mutableStateOf(from?.toString().orEmpty()) }
    var toText by remember { mutableStateOf(to?.toString().orEmpty()) }
    val busy = state.periodDownloading
    val enabled = !busy
    val colors = PfTheme.colors
    val dimens = PfTheme.dimens

    // The confirm button works only when no download is running, periodRetryReady is set, both
    // ends are present and DownloadPeriod reports them valid for today.
    PfBottomSheet(
        title = "Скачать за период",
        onDismiss = onDismiss,
        modifier = Modifier.testTag("statements.download_period"),
        primaryAction = {
            PfButton(
                text = if (busy) "Готовим ссылку…" else "Скачать",
                onClick = onDownload,
                modifier = Modifier.testTag("statements.download_period.confirm"),
                fullWidth = true,
                enabled = enabled &&
                    state.periodRetryReady &&
                    from != null &&
                    to != null &&
                    DownloadPeriod(from, to).valid(today),
            )
        },
    ) {
        Text(
            "Выберите начало и конец периода. Обе даты входят в выписку",
            color = colors.textMuted,
            style = PfTheme.type.body,
        )
        // The error block appears only while periodError is non-null.
        state.periodError?.let { ErrorMessage(it, "Не получилось подготовить ссылку") }

        Spacer(Modifier.height(dimens.space4))
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.space3),
            verticalAlignment = Alignment.Top,
        ) {
            // Each keystroke is reparsed. Unparseable text sends null for the start while the end
            // is taken from state, and a valid date jumps the calendar to its month.
            PfTextField(
                value = fromText,
                onValueChange = {
                    fromText = it
                    val date = parseDownloadDay(it)
                    onSelect(date, to)
                    if (date != null) month = YearMonth.from(date)
                },
                label = "С (ГГГГ-ММ-ДД)",
                modifier = Modifier.weight(1f),
                enabled = enabled,
                testTag = "statements.download_period.from",
            )
            // This mirrors the start field: the end becomes the parsed date or null, and the start
            // comes from state.
            PfTextField(
                value = toText,
                onValueChange = {
                    toText = it
                    val date = parseDownloadDay(it)
                    onSelect(from, date)
                    if (date != null) month = YearMonth.from(date)
                },
                label = "По (ГГГГ-ММ-ДД)",
                modifier = Modifier.weight(1f),
                enabled = enabled,
                testTag = "statements.download_period.to",
            )
        }

        Spacer(Modifier.height(dimens.space4))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Going back stops at January of year 1, the lowest year parseDownloadDay accepts.
            // Going forward stops at today's month.
            PfIconButton(
                icon = "chevron-left",
                contentDescription = "Предыдущий месяц",
                onClick = { month = month.minusMonths(1) },
                modifier = Modifier.testTag("statements.download_period.previous"),
                enabled = enabled && month > YearMonth.of(1, 1),
            )
            Text(
                RussianDates.monthTitle(month),
                modifier = Modifier.weight(1f),
                color = colors.text,
                style = PfTheme.type.bodyStrong,
            )
            PfIconButton(
                icon = "chevron-right",
                contentDescription = "Следующий месяц",
                onClick = { month = month.plusMonths(1) },
                modifier = Modifier.testTag("statements.download_period.next"),
                enabled = enabled && month < YearMonth.from(today),
            )
        }
        Row(verticalAlignment = Alignment.Top) {
            // Headers start on Monday to match the leading-cell count computed below.
            listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс").forEach { weekday ->
                Box(
                    Modifier.weight(1f).height(dimens.space8),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(weekday, color = colors.textMuted, style = PfTheme.type.caption)
                }
            }
        }
        val first = month.atDay(1)
        // ISO day-of-week runs from Monday = 1 to Sunday = 7, so this is the number of empty cells
        // before day 1.
        val leading = first.dayOfWeek.value - 1
        // The cell count is rounded up to whole weeks. For example, a 31-day month starting on
        // Wednesday has leading 2, which gives 33 cells, and (33 + 6) / 7 * 7 = 35, so five rows.
        val slots = (leading + month.lengthOfMonth()).let { ((it + 6) / 7) * 7 }
        (0 until slots).chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth().padding(vertical = dimens.space1), verticalAlignment = Alignment.Top) {
                week.forEachIndexed { offset, slot ->
                    val day = slot - leading + 1
                    // Slots before day 1 or past the month's end map to null and render as empty
                    // cells that cannot be tapped.
                    val date = if (day in 1..month.lengthOfMonth()) month.atDay(day) else null
                    // With only a start date set, the range collapses to that single day.
                    val selected = date != null &&
                        from != null &&
                        date in from..(to ?: from)
                    // Corners are rounded where the highlighted band starts or ends, and also at
                    // row edges and month edges. For example, a range from the 3rd to the 10th in
                    // a month starting Monday gives one band from 3 to 7 (offset 6) and another
                    // from 8 (offset 0) to 10.
                    val first = selected && (date == from || offset == 0 || day == 1)
                    val last = selected &&
                        (date == (to ?: from) || offset == 6 || day == month.lengthOfMonth())
                    val shape = RoundedCornerShape(
                        topStart = if (first) dimens.radiusMd else 0.dp,
                        bottomStart = if (first) dimens.radiusMd else 0.dp,
                        topEnd = if (last) dimens.radiusMd else 0.dp,
                        bottomEnd = if (last) dimens.radiusMd else 0.dp,
                    )
                    Box(
                        Modifier
                            .weight(1f)
                            .height(dimens.touch)
                            .background(if (selected) colors.accentSoft else colors.surface, shape)
                            .then(
                                if (date == null) {
                                    Modifier
                                } else {
                                    // Only real days get a test tag, accessibility semantics and a
                                    // click handler, and days after today are disabled.
                                    Modifier
                                        .testTag(DownloadPeriodTags.day(date))
                                        .semantics {
                                            this.selected = selected
                                            contentDescription = RussianDates.day(date, 0)
                                        }
                                        .clickable(
                                            enabled = enabled && date <= today,
                                            role = Role.Button,
                                        ) {
                                            // Taps build the range in two steps. A tap starts a
                                            // new range and clears the end when no start exists,
                                            // when both ends are already set, or when the tapped
                                            // day is before the start; otherwise it sets the end.
                                            // For example, with from = 5 and no end, tapping 12
                                            // gives (5, 12), and then tapping 3 gives (3, null).
                                            if (from == null || to != null || date < from) {
                                                // The fields are rewritten here because their text
                                                // is local state and would otherwise keep showing
                                                // the old values.
                                                fromText = date.toString()
                                                toText = ""
                                                onSelect(date, null)
                                            } else {
                                                toText = date.toString()
                                                onSelect(from, date)
                                            }
                                        }
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (date != null) {
                            Text(
                                day.toString(),
                                color = when {
                                    // Future days are greyed out before the selection colour is
                                    // considered.
                                    date > today -> colors.textFaint
                                    selected -> colors.accent
                                    else -> colors.text
                                },
                                style = if (date == from || date == to) {
                                    PfTheme.type.bodyStrong
                                } else {
                                    PfTheme.type.body
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A date is returned only when the text parses as an ISO date in the exact shape of four-digit
 * year, two-digit month and two-digit day, with a year from 1 to 9999. Empty text, a signed or
 * longer year such as "+10000-01-01", or "0000-01-01" all yield null.
 */
public fun parseDownloadDay(raw: String): LocalDate? =
    runCatching { LocalDate.parse(raw) }
        .getOrNull()
        ?.takeIf { raw.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}")) && it.year in 1..9999 }
