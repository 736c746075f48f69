package ru.fenvalin.pf.feature.statements.impl.ui

import ru.fenvalin.pf.core.api.model.ImportConfig

/** Этап экрана загрузки выписки. */
sealed interface UploadPhase {
    /** Загружаются настройки импорта. */
    data object Loading : UploadPhase

    /** Можно выбрать файл. */
    data object Ready : UploadPhase

    /** Файл отправляется или обрабатывается; [uploadId] известен после приёма сервером. */
    data class Busy(val fileName: String, val progress: Float, val uploadId: String?) : UploadPhase

    /** Файл не принят: [code] — код ошибки импорта, тексты из ImportErrorTexts. */
    data class Error(val code: String, val fileName: String, val config: ImportConfig?) : UploadPhase

    /** Прежняя отправка могла дойти до сервера: нужно решить, отправлять ли файл заново. */
    data class RecoveryRequired(val fileName: String) : UploadPhase
}
