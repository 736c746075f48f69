package ru.fenvalin.pf.core.api.model

/** Запрос страницы операций: без [before] — первая страница, иначе страница по курсору. */
data class OperationsQuery(val before: String? = null)
