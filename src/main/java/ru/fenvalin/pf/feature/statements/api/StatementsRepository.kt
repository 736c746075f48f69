package ru.fenvalin.pf.feature.statements.api

import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.ImportResult

/**
 * API feature:statements для других модулей.
 */
interface StatementsRepository {
    /** События загрузок (ImportCompleted, UploadDeleted). */
    val events: Flow<StatementsEvent>

    /** Последний результат импорта для загрузки. */
    fun lastResult(uploadId: String): ImportResult?

    /** era-marker отложенного пересчёта. */
    suspend fun pendingAnalyticsImport(): Long?

    /** Подтвердить era-marker. */
    suspend fun analyticsImportReady(revision: Long)

    /** Забрать one-time подсказки первой загрузки. */
    suspend fun consumeFirstImportHints(): Boolean
}
