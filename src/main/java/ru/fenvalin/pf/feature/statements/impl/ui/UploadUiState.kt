package ru.fenvalin.pf.feature.statements.impl.ui

import java.time.LocalDate
import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/** UI-состояние экрана загрузки выписки. */
data class UploadUiState(
    val phase: UploadPhase = UploadPhase.Loading,
    val config: ImportConfig? = null,
    /** Загрузка файла заблокирована (нет сети). */
    val uploadOffline: Boolean = false,
    /** Доступность повторной загрузки файла. */
    val uploadRetryReady: Boolean = true,
    /** Ошибка загрузки гайда; null — ошибки нет. */
    val guideErrorPresentation: ErrorPresentation? = null,
    /** Открыт ручной гайд-fallback. */
    val fallbackOpen: Boolean = false,
    /** Показан диалог подтверждения выхода. */
    val askCancel: Boolean = false,
    /** Открыт экран выбора периода. */
    val periodPickerOpen: Boolean = false,
    /** Идёт загрузка выписки из банка. */
    val periodDownloading: Boolean = false,
    /** Доступность повторного скачивания выписки. */
    val periodRetryReady: Boolean = true,
    /** Доступность повтора загрузки конфига. */
    val configRetryReady: Boolean = true,
    /** Зона источника не поддержана. */
    val sourceZoneUnsupported: Boolean = false,
    /** Ошибка выбора периода выписки. */
    val periodError: ErrorPresentation? = null,
    /** Выбранный период выписки. */
    val periodFrom: LocalDate? = null,
    val periodTo: LocalDate? = null,
    /** «Сегодня» — максимум периода выписки; null, пока неизвестно. */
    val periodToday: LocalDate? = null,
    /** URL выписки для открытия во внешнем браузере; null — открывать нечего. */
    val downloadUrlToOpen: String? = null,
    /** Идентификатор завершённой загрузки выписки; null, пока её нет. */
    val doneUploadId: String? = null,
)
