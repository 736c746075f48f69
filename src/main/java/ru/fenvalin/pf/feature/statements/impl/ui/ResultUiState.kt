/*
 * Immutable import result screen state, updated by copying.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Starts with no result or error, not retrying, and retry ready.
 */
data class ResultUiState(
    val result: ImportResult? = null,
    val error: ErrorPresentation? = null,
    val retrying: Boolean = false,
    val retryReady: Boolean = true,
    val sourceZoneUnsupported: Boolean = false,
)
