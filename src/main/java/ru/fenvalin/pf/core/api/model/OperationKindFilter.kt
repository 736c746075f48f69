package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Фильтр по виду операций, открытый по wire: любой код сохраняется как есть. */
@Serializable
@JvmInline
value class OperationKindFilter(val code: String) {
    /** Whether the client knows this code. */
    val isKnown: Boolean get() = this == EXPENSE || this == INCOME

    companion object {
        val EXPENSE = OperationKindFilter("expense")
        val INCOME = OperationKindFilter("income")
    }
}
