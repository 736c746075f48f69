/*
 * Immutable state for the history screen, held as a data class so each change is a copy with some
 * fields replaced.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Defaults give the first frame: loading, with no list, error or pending delete; requestRetryable
 * stays null until set.
 */
data class HistoryUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val offline: Boolean = false,
    val list: StatementsList? = null,
    val confirmDelete: Upload? = null,
    val deleting: Boolean = false,
    val snackbar: String? = null,
    val uploadEnabled: Boolean = true,
    val errorPresentation: ErrorPresentation? = null,
    val errorOrigin: HistoryErrorOrigin? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val resultErrorPresentation: ErrorPresentation? = null,
)
