/*
 * Immutable state for the consent screen: the phone shown, the loaded document, busy and expiry
 * flags, and error details with retry availability; requestRetryable is nullable, so it may stay
 * unset.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.common.error.ErrorPresentation

data class ConsentUiState(
    val phoneDisplay: String,
    val formError: String? = null,
    val busy: Boolean = false,
    val document: ConsentDocument? = null,
    val expired: Boolean = false,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val replayUnavailable: Boolean = false,
)
