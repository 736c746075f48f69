/*
 * Holds a fixed list of categories and files statement lines into them by keyword. `categorize`
 * lowercases the text and walks `rules` in order. The first rule that has a word occurring as a
 * substring, and whose category accepts the line's direction, gives the category id; otherwise the
 * id is `UNCATEGORIZED`. `byId` resolves ids against `all`, and the operation kind follows from
 * the chosen id and the direction.
 */
package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.SystemCategories

/** The server's category catalogue and the keyword rules it files statement lines by. */
object MockCategories {
    /**
     * A shared one-kind set used by every expense-only entry.
     */
    private val expense = setOf(CategoryKind.EXPENSE)
    /**
     * A shared one-kind set used by every income-only entry.
     */
    private val income = setOf(CategoryKind.INCOME)

    /**
     * Named once so that the catalogue entry and its rule use the same id.
     */
    const val BANK_FEES = "cat_bank_fees"

    /**
     * `OWN_TRANSFER` has an empty kind set and `UNCATEGORIZED` takes both kinds; both are marked
     * `assignable = false`.
     */
    val all: List<Category> = listOf(
        Category("cat_groceries", "Продукты", "cart", expense),
        Category("cat_cafe", "Кафе и рестораны", "coffee", expense),
        Category("cat_transport", "Транспорт", "bus", expense),
        Category("cat_subscriptions", "Подписки", "repeat", expense),
        Category("cat_communication", "Связь и интернет", "phone", expense),
        Category("cat_health", "Здоровье", "heart", expense),
        Category("cat_shopping", "Покупки", "bag", expense),
        Category("cat_home", "ЖКХ", "home", expense),
        Category(BANK_FEES, "Комиссии и проценты", "percent", expense),
        Category("cat_cash", "Наличные", "cash", expense),
        Category("cat_salary", "Зарплата", "wallet", income),
        Category("cat_cashback", "Кэшбэк и проценты", "gift", income),
        Category("cat_transfers_in", "Переводы", "arrow-down", income),
        Category(SystemCategories.REFUND, "Возвраты", "undo", income, isSystem = true),
        Category(SystemCategories.OWN_TRANSFER, "Между своими счетами", "swap", emptySet(), isSystem = true, assignable = false),
        Category(SystemCategories.UNCATEGORIZED, "Без категории", "question", expense + income, isSystem = true, assignable = false),
    )

    /**
     * List order is priority, because `categorize` takes the first match. For example, "Возврат
     * перевода" on a credit hits `REFUND` before `cat_transfers_in`. Words are matched as
     * substrings, so stems like "зарплат" or "коммунал" cover every ending. Every id except
     * `OWN_TRANSFER` must exist in `all`, since `categorize` applies `!!` to `byId`.
     */
    private val rules: List<Pair<String, List<String>>> = listOf(
        SystemCategories.OWN_TRANSFER to listOf("между своими счетами", "собственных счетов"),
        SystemCategories.REFUND to listOf("возврат"),
        BANK_FEES to listOf("комиссия", "плата за обслуживание", "проценты по кредиту", "плата за оповещения"),
        "cat_cashback" to listOf("кэшбэк", "кешбэк", "проценты на остаток", "cashback"),
        "cat_salary" to listOf("зарплат", "заработная плата", "аванс"),
        "cat_groceries" to listOf("пятерочка", "пятёрочка", "перекресток", "перекрёсток", "магнит", "вкусвилл", "ашан", "лента", "продукты", "supermarket"),
        "cat_cafe" to listOf("кафе", "кофе", "coffee", "ресторан", "бургер", "пекарня", "столовая"),
        "cat_transport" to listOf("метро", "такси", "taxi", "транспорт", "тройка", "автобус"),
        "cat_subscriptions" to listOf("подписка", "плюс", "кинопоиск", "okko", "ivi", "музыка"),
        "cat_communication" to listOf("мтс", "билайн", "мегафон", "tele2", "теле2", "интернет", "связь"),
        "cat_health" to listOf("аптека", "клиника", "стоматолог"),
        "cat_shopping" to listOf("ozon", "wildberries", "маркет", "магазин"),
        "cat_home" to listOf("жкх", "коммунал", "электроэнерг"),
        "cat_cash" to listOf("снятие наличных", "банкомат", "atm"),
        "cat_transfers_in" to listOf("перевод"),
    )

    /**
     * A linear search over `all`; an unknown id gives null.
     */
    fun byId(id: String): Category? = all.firstOrNull { it.id == id }

    /** The kind and category of a statement line, from its text and direction. */
    fun categorize(text: String, isDebit: Boolean): Pair<OperationKind, String> {
        // All keywords are lowercase, so lowercasing the text makes matching case-insensitive.
        val lower = text.lowercase()
        // Direction alone picks the category kind: a debit is `EXPENSE`, a credit is `INCOME`.
        val kind = if (isDebit) CategoryKind.EXPENSE else CategoryKind.INCOME
        // A debit "Комиссия за перевод" stops at `BANK_FEES`. A debit with only "перевод" finds
        // `cat_transfers_in`, which is income-only, so it falls through to `UNCATEGORIZED`.
        // `OWN_TRANSFER` skips the kind check because its kind set is empty.
        val id = rules.firstOrNull { (id, words) ->
            words.any { it in lower } && (id == SystemCategories.OWN_TRANSFER || kind in byId(id)!!.kinds)
        }?.first ?: SystemCategories.UNCATEGORIZED
        // An own transfer keeps that kind in either direction; every other id takes its kind from
        // the direction.
        val operationKind = when {
            id == SystemCategories.OWN_TRANSFER -> OperationKind.OWN_TRANSFER
            isDebit -> OperationKind.EXPENSE
            else -> OperationKind.INCOME
        }
        // Returns the operation kind first and the category id second.
        return operationKind to id
    }
}
