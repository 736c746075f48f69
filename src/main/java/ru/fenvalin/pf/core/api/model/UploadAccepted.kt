package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Принятая загрузка: `uploadId` и `fileName` загруженного файла.
 */
@Serializable
data class UploadAccepted(
    val uploadId: String,
    val fileName: String,
)
