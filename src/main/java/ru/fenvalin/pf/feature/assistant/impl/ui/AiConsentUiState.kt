/*
 * Describes the AI consent screen as one immutable value: the consent document, acceptance and
 * busy flags, error texts, and retry or document-refresh readiness.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.runtime.Stable
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Defaults give the starting state: no document, nothing accepted or granted, and retry ready.
 */
@Stable
data class AiConsentUiState(
    val document: ConsentDocument? = null,
    val accepted: Boolean = false,
    val error: String? = null,
    val formError: String? = null,
    val busy: Boolean = false,
    val granted: Boolean = false,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val documentRefreshRequired: Boolean = false,
    val documentRefreshReady: Boolean = false,
)
