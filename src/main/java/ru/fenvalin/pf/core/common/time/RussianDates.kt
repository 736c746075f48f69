package ru.fenvalin.pf.core.common.time

import java.time.LocalDate
import java.time.Month
import java.time.YearMonth

/** Dates and months written out in Russian, as the screens and server texts show them. */
public object RussianDates {
    private val nominative = listOf(
        "январь", "февраль", "март", "апрель", "май", "июнь",
        "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь",
    )
    private val genitive = listOf(
        "января", "февраля", "марта", "апреля", "мая", "июня",
        "июля", "августа", "сентября", "октября", "ноября", "декабря",
    )
    private val dative = listOf(
        "январю", "февралю", "марту", "апрелю", "маю", "июню",
        "июлю", "августу", "сентябрю", "октябрю", "ноябрю", "декабрю",
    )
    private val prepositional = listOf(
        "январе", "феврале", "марте", "апреле", "мае", "июне",
        "июле", "августе", "сентябре", "октябре", "ноябре", "декабре",
    )
    private val short = listOf(
        "янв", "фев", "мар", "апр", "май", "июн",
        "июл", "авг", "сен", "окт", "ноя", "дек",
    )

    public fun monthNominative(month: Month): String = nominative[month.ordinal]
    public fun monthGenitive(month: Month): String = genitive[month.ordinal]
    public fun monthDative(month: Month): String = dative[month.ordinal]
    public fun monthPrepositional(month: Month): String = prepositional[month.ordinal]
    public fun monthShort(month: Month): String = short[month.ordinal]

    /** "Март 2026". */
    public fun monthTitle(month: YearMonth): String =
        "${monthNominative(month.month).replaceFirstChar { it.uppercase() }} ${month.year}"

    /**
     * "5 марта"; the year is added when it differs from [currentYear] ("5 марта 2025"). Without
     * [currentYear] the year is left out.
     */
    public fun day(date: LocalDate, currentYear: Int? = null): String {
        val base = "${date.dayOfMonth} ${monthGenitive(date.month)}"
        return if (currentYear != null && date.year != currentYear) "$base ${date.year}" else base
    }

    /**
     * "1–15 марта", "28 февраля – 3 марта", "28 декабря 2025 – 3 января 2026". A range within one
     * year gets its year at the end when [withYear] or [yearTail] is set ("1–15 марта 2026").
     */
    public fun dayRange(
        from: LocalDate,
        to: LocalDate,
        yearTail: Boolean = false,
        withYear: Boolean = false,
    ): String {
        if (from.year != to.year) return "${day(from, 0)} – ${day(to, 0)}"
        val tail = if (yearTail || withYear) " ${to.year}" else ""
        return when {
            from == to -> "${day(to)}$tail"
            from.month == to.month -> "${from.dayOfMonth}–${day(to)}$tail"
            else -> "${day(from)} – ${day(to)}$tail"
        }
    }

    /** "март", "март–май", "декабрь 2025 – февраль 2026". */
    public fun monthRange(from: YearMonth, to: YearMonth): String = when {
        from == to -> monthNominative(from.month)
        from.year == to.year -> "${monthNominative(from.month)}–${monthNominative(to.month)}"
        else -> "${monthNominative(from.month)} ${from.year} – ${monthNominative(to.month)} ${to.year}"
    }

    /** The last day inside [range], whose end is exclusive. */
    public fun lastDayOf(range: DateRange): LocalDate = range.to.minusNanos(1).toLocalDate()
}
