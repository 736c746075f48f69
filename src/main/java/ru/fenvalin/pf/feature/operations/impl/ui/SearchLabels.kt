package ru.fenvalin.pf.feature.operations.impl.ui

import java.time.LocalDate
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun

/**
 * The period chip: "За всё время", a day range, or one open end ("с 1 мая", "по 5 июня"); the
 * year is left out for the current year of [sourceZone].
 */
internal fun periodLabel(filter: OperationsFilter, allTime: Boolean, sourceZone: ZoneId?): String {
    if (allTime) return "За всё время"
    val year = LocalDate.now(sourceZone ?: ZoneId.systemDefault()).year
    val from = filter.from?.let(LocalDate::parse)
    val to = filter.to?.let(LocalDate::parse)
    return when {
        from != null && to != null -> RussianDates.dayRange(from, to, withYear = to.year != year || from.year != year)
        from != null -> "с ${RussianDates.day(from, year)}"
        to != null -> "по ${RussianDates.day(to, year)}"
        else -> "Период"
    }
}

/** The amount chip: "от 100 ₽", "до 5 000 ₽", "100 – 5 000 ₽" or "Сумма". */
internal fun amountLabel(filter: OperationsFilter): String {
    val from = filter.amountFrom
    val to = filter.amountTo
    return when {
        from != null && to != null -> "${from.format(withCurrency = false)} – ${to.format()}"
        from != null -> "от ${from.format()}"
        to != null -> "до ${to.format()}"
        else -> "Сумма"
    }
}

/** "Найдено: 5 операций". */
internal fun searchSummary(totalCount: Int): String =
    "Найдено: ${countWithNoun(totalCount, "операция", "операции", "операций")}"

/** Why a period can't be searched: its start after its end, or an end after [today]. */
internal fun periodError(from: LocalDate?, to: LocalDate?, today: LocalDate): String? = when {
    from != null && to != null && from.isAfter(to) -> "Начало периода позже его конца"
    (to ?: from)?.isAfter(today) == true -> "Период не может быть в будущем"
    else -> null
}

/** Why an amount range can't be searched: a negative bound or the lower above the upper. */
internal fun amountError(from: Money?, to: Money?): String? = when {
    from?.isNegative == true || to?.isNegative == true -> "Сумма не может быть отрицательной"
    from != null && to != null && from > to -> "Сумма «от» больше суммы «до»"
    else -> null
}

/** Rubles as typed ("1 500,50") into [Money]; null for blank or unreadable text. */
internal fun parseRubles(text: String): Money? =
    text.filterNot { it.isWhitespace() }.replace(',', '.').toBigDecimalOrNull()
        ?.movePointRight(2)?.toLong()?.let(::Money)
