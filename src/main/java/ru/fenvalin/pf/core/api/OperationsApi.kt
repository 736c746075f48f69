package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.api.model.ChangeCategoryRequest
import ru.fenvalin.pf.core.api.model.ChangeCategoryResponse
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationsList
import ru.fenvalin.pf.core.api.model.OperationsQuery
import ru.fenvalin.pf.core.common.error.AppError

/** Операции пользователя. */
interface OperationsApi {
    /** Детали операции. */
    @Throws(AppError.Api::class)
    suspend fun getOperation(id: String, occurredAt: String): OperationDetails

    /** Список операций по запросу. */
    @Throws(AppError.Api::class)
    suspend fun listOperations(query: OperationsQuery): OperationsList

    /** Смена категории операции. */
    @Throws(AppError.Api::class)
    suspend fun changeCategory(id: String, request: ChangeCategoryRequest): ChangeCategoryResponse
}
