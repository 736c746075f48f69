package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.money.Money

/** Итоги импорта (ImportTotals). */
@Serializable
public data class ImportTotals(
    val scope: ImportTotalsScope,
    val expense: Money,
    val income: Money,
)
