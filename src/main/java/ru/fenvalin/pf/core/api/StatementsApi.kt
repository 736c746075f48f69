package ru.fenvalin.pf.core.api

import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.UnreadLinesList
import ru.fenvalin.pf.core.api.model.UploadAccepted

/** Выписки: загрузка и её обработка. */
interface StatementsApi {
    /** SSE-поток обработки загрузки [uploadId]: прогресс, затем итог или ошибка. */
    fun streamProgress(uploadId: String): Flow<ImportEvent>

    /** Настройки загрузки; с периодом [from]–[to] (оба включительно) — ссылка на выгрузку за него. */
    suspend fun importConfig(from: LocalDate? = null, to: LocalDate? = null): ImportConfig

    /** Файл выписки; повтор с тем же [key] отвечает прежним ответом. */
    suspend fun upload(key: IdempotencyKey, file: UploadFile): UploadAccepted

    /** Загрузки пользователя со сводкой покрытия. */
    suspend fun listStatements(): StatementsList

    /** Удаляет загрузку и операции, которых нет в других загрузках. */
    suspend fun deleteUpload(uploadId: String)

    /** Нераспознанные строки загрузки [uploadId] или всех загрузок за [from]–[to]. */
    suspend fun getUnreadLines(uploadId: String?, from: LocalDate? = null, to: LocalDate? = null): UnreadLinesList
}
