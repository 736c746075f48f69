package ru.fenvalin.pf.feature.operations.impl.domain

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.Account
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationStatus
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.RussianDates

/**
 * Presentation formatters for the Operations sections: row composition, day grouping, search
 * buckets and statement rows. Dates are evaluated in the given source zone
 * ([OperationItem.occurredAt] already carries its offset).
 */
internal object OperationFormat {

    const val NO_TITLE = "Без описания"

    /** Row title; "Без описания" for blank titles. */
    fun title(title: String): String = if (title.isBlank()) NO_TITLE else title

    /** Account name + mask line; null when the operation carries no account data. */
    fun account(a: Account?): String? =
        a?.let { listOfNotNull(it.typeName, it.mask).joinToString(" ") }

    /** Formats [amount] in [currency] with the given sign mode. */
    fun money(amount: Money, currency: String, sign: Money.Sign): String =
        amount.format(currency, sign)

    /** Feed row: amount signed by kind, subtitle of category, transfer accounts and hold mark. */
    fun row(item: OperationItem): RowModel {
        val amount = when (item.kind) {
            // The sign follows the kind, not the stored amount: expenses are negated and formatted
            // with AUTO, income always gets a sign, and transfers and unknown kinds get none.
            OperationKind.EXPENSE -> money(-item.amount, item.currency, Money.Sign.AUTO)
            OperationKind.INCOME -> money(item.amount, item.currency, Money.Sign.ALWAYS)
            OperationKind.OWN_TRANSFER, OperationKind.UNKNOWN -> money(item.amount, item.currency, Money.Sign.NONE)
        }
        val subtitle = buildList {
            add(item.categoryName)
            if (item.kind == OperationKind.OWN_TRANSFER) {
                val from = account(item.fromAccount)
                val to = account(item.toAccount)
                // The route is shown only when both accounts are known; a one-sided transfer adds
                // no route.
                if (from != null && to != null) add("$from → $to")
            }
            // A pending operation ends its subtitle with the hold mark, after any transfer route.
            if (item.status == OperationStatus.PENDING) add("холд")
        }
        return RowModel(
            id = item.id,
            icon = item.categoryIcon,
            title = title(item.title),
            subtitle = subtitle.joinToString(" · "),
            amount = amount,
            income = item.kind == OperationKind.INCOME,
            muted = item.kind == OperationKind.OWN_TRANSFER,
            note = item.note,
        )
    }

    /**
     * Feed day sections ordered newest first, keyed by the source-zone date
     * (never device-local). Within a day rows keep recency order.
     */
    fun groupByDay(
        items: List<OperationItem>,
        zone: ZoneId,
        today: LocalDate,
    ): List<Pair<String, List<OperationItem>>> =
        items
            .groupBy { it.occurredAt.atZoneSameInstant(zone).toLocalDate() }
            .toSortedMap(compareByDescending { it })
            .map { (day, ops) -> dayLabel(day, today) to ops.sortedByDescending { o -> o.occurredAt } }

    /** Day heading: "Сегодня" / "Вчера" / formatted date. */
    fun dayLabel(day: LocalDate, today: LocalDate): String = when (day) {
        // Days after today fall through to the formatted date.
        today -> "Сегодня"
        today.minusDays(1) -> "Вчера"
        else -> RussianDates.day(day, currentYear = today.year)
    }

    /** Search buckets by calendar month, newest month first. */
    fun searchGroups(
        items: List<OperationItem>,
        zone: ZoneId,
        today: LocalDate,
    ): List<Pair<String, List<RowModel>>> =
        items
            .groupBy { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) }
            .toSortedMap(compareByDescending { it })
            .map { (month, ops) ->
                val name = RussianDates.monthNominative(month.month)
                // The month name is capitalised, and the year is appended only outside today's
                // year, so a 2025 month seen in 2026 gets " 2025".
                val heading =
                    "${name.replaceFirstChar { c -> c.uppercase() }}${
                        if (month.year == today.year) "" else " ${month.year}"
                    }"
                heading to ops.sortedByDescending { it.occurredAt }.map { op ->
                    val day = RussianDates.day(op.occurredAt.atZoneSameInstant(zone).toLocalDate(), today.year)
                    // Search rows replace the category and transfer route with the source-zone day
                    // and keep only the hold mark.
                    row(op).copy(
                        subtitle = if (op.status == OperationStatus.PENDING) "$day · холд" else day,
                    )
                }
            }

    /** Statement rows for the detail sheet, null/blank rows hidden. */
    fun statementRows(op: OperationDetails, dateTime: (OffsetDateTime) -> String): List<StatementRow> =
        buildList {
            // Transfers list both sides and other kinds list one account; a null account adds no
            // row.
            if (op.kind == OperationKind.OWN_TRANSFER) {
                addAccount("Счёт списания", op.fromAccount)
                addAccount("Счёт зачисления", op.toAccount)
            } else {
                addAccount("Счёт", op.account)
            }
            // Blank descriptions are hidden as well as null ones.
            op.description?.takeIf { it.isNotBlank() }
                ?.let { add(StatementRow("Описание в выписке", it)) }
            op.bankCategory?.let {
                add(
                    if (op.kind == OperationKind.OWN_TRANSFER) {
                        // Transfers get a plain label without the "как в выписке" hint.
                        StatementRow("В выписке", it)
                    } else {
                        StatementRow("Категория банка", it, "как в выписке")
                    },
                )
            }
            op.postedAt?.let { add(StatementRow("Проведена банком", dateTime(it))) }
            op.mcc?.let { add(StatementRow("MCC", it)) }
        }

    /**
     * Same text as account(), plus spoken; keep the two compositions in step.
     */
    private fun MutableList<StatementRow>.addAccount(label: String, a: Account?) {
        a?.let { add(StatementRow(label, listOfNotNull(it.typeName, it.mask).joinToString(" "), spoken = it.spoken)) }
    }

    /** Sheet eyebrow label by operation kind. */
    fun kindLabel(kind: OperationKind): String = when (kind) {
        OperationKind.INCOME -> "Зачисление"
        OperationKind.OWN_TRANSFER -> "Перевод"
        OperationKind.EXPENSE -> "Списание"
        OperationKind.UNKNOWN -> "Операция"
    }

    /**
     * Numeric "ДД.ММ.ГГГГ, ЧЧ:ММ" for the statement sheet.
     */
    fun numericDateTime(at: OffsetDateTime, zone: ZoneId): String {
        val t = at.atZoneSameInstant(zone)
        // Rendered in zone rather than the stored offset: 2025-11-20T10:30+03:00 in UTC gives
        // "20.11.2025, 07:30".
        return "%02d.%02d.%04d, %02d:%02d".format(t.dayOfMonth, t.monthValue, t.year, t.hour, t.minute)
    }

    /**
     * Start date of the "с …" caption for [range]; null when there is no range, all-time is
     * chosen or the user has pinned a period.
     */
    fun defaultWindowStart(range: DateRange?, filter: OperationsFilter, allTime: Boolean): LocalDate? =
        if (range != null && !allTime && filter.from == null && filter.to == null) {
            // Reached only when neither bound is pinned and all-time is off; a range without a
            // start still gives null.
            range.from?.toLocalDate()
        } else {
            null
        }

    /** Caption of the window start ("с мая 2026"). */
    fun windowStart(from: LocalDate): String = "с ${RussianDates.monthGenitive(from.month)} ${from.year}"
}
