package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.money.Money

/**
 * Фильтр поиска операций. Даты [from]/[to] — `YYYY-MM-DD` включительно; [selection] и
 * [selectionName] — выборка, перенесённая из аналитики, и её название.
 */
@Serializable
data class OperationsFilter(
    val searchText: String? = null,
    val from: String? = null,
    val to: String? = null,
    val categoryId: String? = null,
    val amountFrom: Money? = null,
    val amountTo: Money? = null,
    val kind: OperationKindFilter? = null,
    val transferMode: TransferMode? = null,
    val selection: String? = null,
    val selectionName: String? = null,
) {
    /** True when no field is set. */
    fun isEmpty(): Boolean = this == OperationsFilter()
}
