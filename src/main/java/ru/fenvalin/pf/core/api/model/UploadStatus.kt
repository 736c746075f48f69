package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Статус обработки загрузки: `processing | done`. Открытый по wire: будущие
 * значения декодируются в [UNKNOWN].
 */
@Serializable(with = UploadStatus.Serializer::class)
enum class UploadStatus(
    override val code: String,
) : ApiCode {
    PROCESSING("processing"),
    DONE("done"),
    UNKNOWN("?"),
    ;

    /**
     * Any status string other than processing or done decodes to UNKNOWN instead of failing.
     */
    object Serializer : OpenEnumSerializer<UploadStatus>("UploadStatus", entries, UNKNOWN)
}
