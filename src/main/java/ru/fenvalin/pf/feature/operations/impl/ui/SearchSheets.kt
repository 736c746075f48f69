/*
 * Bottom sheets for editing the operations search filter: a period, an amount range and a
 * category. The period and amount sheets keep the raw typed text in remembered state and parse it
 * again on every recomposition. They then pass one error message to SheetForm, which shows it
 * above the "Показать" button and disables that button while the message is there. Applying hands
 * the parsed values to the caller. The category sheet has no form and applies as soon as a row is
 * tapped.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfBottomSheet
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfOptionRow
import ru.fenvalin.pf.core.designsystem.components.PfTextField
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * The pattern reads and prints day.month.year, for example "05.03.2024" ↔ 2024-03-05. With the
 * default smart resolving, "31.04.2024" is read as 30.04.2024, while "32.01.2024" fails to parse.
 */
private val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.uuuu")

/** The period sheet: both ends as ДД.ММ.ГГГГ, either may stay empty; or all time. */
@Composable
internal fun PeriodSheet(
    filter: OperationsFilter,
    today: LocalDate,
    onApply: (LocalDate?, LocalDate?) -> Boolean,
    onAllTime: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The filter holds dates as ISO strings, which are shown here in the sheet's format:
    // "2024-03-05" becomes "05.03.2024", and a null end becomes "". remember has no key, so the
    // text is set only when the sheet enters composition and later filter changes do not reset it.
    var fromText by remember { mutableStateOf(filter.from?.let { LocalDate.parse(it).format(DAY) }.orEmpty()) }
    var toText by remember { mutableStateOf(filter.to?.let { LocalDate.parse(it).format(DAY) }.orEmpty()) }
    // A blank field parses to null, meaning that end of the period is open.
    val from = parseDay(fromText)
    val to = parseDay(toText)
    // parseDay returns null both for empty and for unreadable text, so the blank check is what
    // tells them apart: "" is allowed, while "5 марта" is an error.
    val unreadable = (fromText.isNotBlank() && from == null) || (toText.isNotBlank() && to == null)
    // The format error takes priority, so periodError only ever sees ends that are readable or
    // empty.
    val error = if (unreadable) "Введите дату как ДД.ММ.ГГГГ" else periodError(from, to, today)
    // The Boolean that onApply returns is dropped here. The sheet closes only when the view model
    // accepts the period, because its change step sets sheet to null.
    SheetForm("Период", error, { onApply(from, to) }, onDismiss) {
        PfTextField(fromText, { fromText = it }, "С", testTag = "operations.search.period.from")
        PfTextField(toText, { toText = it }, "По", testTag = "operations.search.period.to")
        // This link skips validation, so it works even while a typed date shows an error.
        PfLink("Искать за всё время", onAllTime, Modifier.testTag("operations.search.period.all_time"))
    }
}

/** The amount sheet: rubles from and to, either may stay empty. */
@Composable
internal fun AmountSheet(filter: OperationsFilter, onApply: (Money?, Money?) -> Boolean, onDismiss: () -> Unit) {
    // The fields start from the filter's current amount bounds and, like the dates, are not
    // refreshed while the sheet stays open.
    var fromText by remember { mutableStateOf(rublesText(filter.amountFrom)) }
    var toText by remember { mutableStateOf(rublesText(filter.amountTo)) }
    val from = parseRubles(fromText)
    val to = parseRubles(toText)
    // As with the dates, an empty field means "no bound", and only non-blank text that fails to
    // parse counts as an error.
    val unreadable = (fromText.isNotBlank() && from == null) || (toText.isNotBlank() && to == null)
    val error = if (unreadable) "Введите сумму числом" else amountError(from, to)
    SheetForm("Сумма", error, { onApply(from, to) }, onDismiss) {
        PfTextField(fromText, { fromText = it }, "От, ₽", testTag = "operations.search.amount.from")
        PfTextField(toText, { toText = it }, "До, ₽", testTag = "operations.search.amount.to")
    }
}

/** The category sheet: any category of either kind, or all of them. */
@Composable
internal fun CategorySheet(
    categories: List<Category>,
    selectedId: String?,
    onApply: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    PfBottomSheet("Категория", onDismiss, scrollable = false) {
        // A null selectedId means no category filter, so this row is marked then, and tapping it
        // applies null.
        PfOptionRow("Все категории", selectedId == null, { onApply(null) })
        // Categories of both kinds are listed, and tapping one applies its id at once, with no
        // apply button.
        CategoryList(categories, setOf(CategoryKind.EXPENSE, CategoryKind.INCOME), selectedId, { onApply(it.id) }, false)
    }
}

/**
 * Shared frame for the text sheets: the fields go in the body, and the error and the apply button
 * go in the footer.
 */
@Composable
private fun SheetForm(
    title: String,
    error: String?,
    onApply: () -> Unit,
    onDismiss: () -> Unit,
    fields: @Composable () -> Unit,
) {
    // The apply button is enabled only when error is null, so an unreadable or out-of-range value
    // cannot be submitted.
    PfBottomSheet(
        title,
        onDismiss,
        footer = {
            error?.let { Text(it, color = PfTheme.colors.danger, style = PfTheme.type.caption) }
            PfButton(
                "Показать",
                { onApply() },
                Modifier.testTag("operations.search.sheet.apply"),
                ButtonVariant.PRIMARY,
                fullWidth = true,
                enabled = error == null,
            )
        },
    ) {
        // Fields are stacked with the theme's space3 gap between them.
        Column(verticalArrangement = Arrangement.spacedBy(PfTheme.dimens.space3)) { fields() }
    }
}

/**
 * The text is trimmed first, so " 05.03.2024 " parses. An empty string gives null without a parse
 * attempt, and a parse exception is caught and also turned into null.
 */
private fun parseDay(text: String): LocalDate? =
    text.trim().takeIf { it.isNotEmpty() }?.let { runCatching { LocalDate.parse(it, DAY) }.getOrNull() }
