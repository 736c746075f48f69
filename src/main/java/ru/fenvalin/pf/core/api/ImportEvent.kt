/*
 * Represents decoded import-stream events as a sealed hierarchy: progress updates, a completion
 * carrying the result, or an error with code, message and a default presentation.
 */
package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.api.model.ImportProgress
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/** Раскодированное событие потока импорта. */
sealed interface ImportEvent {
    data class Progress(val progress: ImportProgress) : ImportEvent
    data class Complete(val result: ImportResult) : ImportEvent
    /** Ошибка импорта. */
    data class Error(
        val code: String,
        val message: String,
        val presentation: ErrorPresentation = ErrorPresentation(),
    ) : ImportEvent
}
