package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

/**
 * Запрос страницы операций: без [before] — первая страница, иначе страница по курсору. Поиск
 * передаёт [filter]; [allTime] снимает окно последних 12 месяцев.
 */
data class OperationsQuery(
    val before: OffsetDateTime? = null,
    val filter: OperationsFilter = OperationsFilter(),
    val allTime: Boolean = false,
)
