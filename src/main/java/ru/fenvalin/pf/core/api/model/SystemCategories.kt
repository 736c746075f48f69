package ru.fenvalin.pf.core.api.model

/**
 * Стабильные коды системных категорий, на которые логика ссылается по коду, а не по названию.
 */
object SystemCategories {
    /** Переводные операции между своими счетами. */
    const val OWN_TRANSFER = "cat_own_transfer"

    /** Возвраты. */
    const val REFUND = "cat_refund"

    /** «Без категории». */
    const val UNCATEGORIZED = "cat_uncategorized"
}
