package ru.fenvalin.pf.feature.statements.impl.domain

import java.time.YearMonth
import ru.fenvalin.pf.core.api.model.ImportAccount
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun

/** Тексты экрана итогов импорта. null — строки нет. */
object ResultTexts {
    /** Пояснение о покрытии периода; [positive] — с данными всё в порядке. */
    data class CoverageNotice(val title: String?, val text: String, val positive: Boolean)

    fun title(r: ImportResult): String =
        if (r.newCount == 0) "Новых операций нет"
        else "Добавили " + countWithNoun(r.newCount, "новую операцию", "новые операции", "новых операций")

    fun subtitle(r: ImportResult): String {
        val from = r.firstOperationAt?.toLocalDate()
        val to = r.lastOperationAt?.toLocalDate()
        val file = "В файле " + countWithNoun(r.operationCount, "операция", "операции", "операций")
        return if (from != null && to != null && !to.isBefore(from)) {
            "$file за ${RussianDates.dayRange(from, to, withYear = true)}"
        } else {
            file
        }
    }

    fun nothingNew(r: ImportResult): String =
        "Все операции из файла уже были загружены раньше — аналитика не изменилась"

    fun unread(r: ImportResult): String? = r.unreadCount.takeIf { it > 0 }?.let {
        countWithNoun(it, "строку", "строки", "строк") + " не прочитали — их нет в суммах."
    }

    fun duplicates(r: ImportResult): String? = r.duplicateCount.takeIf { it > 0 }?.let {
        countWithNoun(it, "операцию", "операции", "операций") + " уже загружали раньше — повторно не добавили"
    }

    fun accounts(accounts: List<ImportAccount>): String? {
        if (accounts.isEmpty()) return null
        val list = accounts.joinToString(", ") { a ->
            val mask = a.account.mask?.let { " ·$it" }.orEmpty()
            "${a.account.typeName}$mask — ${countWithNoun(a.operationCount, "операция", "операции", "операций")}"
        }
        return (if (accounts.size == 1) "Счёт: " else "Счета: ") + list
    }

    fun categories(r: ImportResult): String? = r.categorizedCount.takeIf { it > 0 }?.let {
        countWithNoun(it, "операцию", "операции", "операций") + " разложили по категориям"
    }

    fun ownTransfers(r: ImportResult): String? = r.ownTransferCount.takeIf { it > 0 }?.let {
        countWithNoun(it, "перевод", "перевода", "переводов") + " между своими счетами — не считаем расходами"
    }

    fun uncategorized(r: ImportResult): String? = r.uncategorizedCount.takeIf { it > 0 }?.let {
        countWithNoun(it, "операция", "операции", "операций") + " без категории"
    }

    /**
     * Неполные месяцы: уже закончившиеся — предложение догрузить; только идущий месяц — спокойное
     * пояснение. Без неполных месяцев пояснения нет.
     */
    fun coverageNotice(r: ImportResult): CoverageNotice? {
        val months = r.coverage.incompleteMonths
        if (months.isEmpty()) return null
        val past = months.filterNot { it.inProgress }
        if (past.isEmpty()) {
            return CoverageNotice(
                title = null,
                text = "Текущий месяц ещё идёт — загрузите выписку позже, чтобы дополнить его",
                positive = true,
            )
        }
        val names = past.joinToString(", ") { RussianDates.monthTitle(YearMonth.from(it.range.from)) }
        return CoverageNotice(
            title = if (past.size == 1) "Неполный месяц" else "Неполные месяцы",
            text = "За $names данных не хватает — загрузите выписку за эти дни",
            positive = false,
        )
    }
}
