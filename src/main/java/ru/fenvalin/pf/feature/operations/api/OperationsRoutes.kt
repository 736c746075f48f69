package ru.fenvalin.pf.feature.operations.api

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.api.model.OperationsFilter

/** Маршруты feature:operations. */
object OperationsRoutes {
    /** Поиск операций по фильтру [OperationsFilter]. */
    @Serializable
    data class Search(val filter: OperationsFilter = OperationsFilter())

    /** Лента операций. */
    @Serializable
    data object Feed

    /** Детали операции. */
    @Serializable
    data class Detail(val id: String, val occurredAt: String)
}
