package ru.fenvalin.pf.feature.statements.api

import ru.fenvalin.pf.core.api.model.ImportResult

/** События загрузок feature:statements. */
sealed interface StatementsEvent {
    /** Загрузка обработана. */
    data class ImportCompleted(val uploadId: String, val result: ImportResult) : StatementsEvent

    /** Загрузка удалена. */
    data class UploadDeleted(val uploadId: String) : StatementsEvent
}
