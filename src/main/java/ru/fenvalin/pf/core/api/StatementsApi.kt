package ru.fenvalin.pf.core.api

import kotlinx.coroutines.flow.Flow

/** Выписки: загрузка и её обработка. */
interface StatementsApi {
    /** SSE-поток обработки загрузки [uploadId]: прогресс, затем итог или ошибка. */
    fun streamProgress(uploadId: String): Flow<ImportEvent>
}
