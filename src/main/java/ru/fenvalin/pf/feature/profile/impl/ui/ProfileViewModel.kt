package ru.fenvalin.pf.feature.profile.impl.ui

import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Shows a request-origin error, with an optional outcome message as the
 * snackbar text.
 */
internal fun ProfileUiState.showRequestError(
    origin: ProfileErrorOrigin,
    presentation: ErrorPresentation,
    activeOutcome: String? = null,
): ProfileUiState = copy(
    snackbar = activeOutcome,
    error = presentation,
    errorOrigin = origin,
)

/**
 * Clears the snackbar only while a request error is recorded, so an unrelated snackbar survives;
 * error fields always reset.
 */
internal fun ProfileUiState.clearRequestError(): ProfileUiState = copy(
    snackbar = if (errorOrigin != null) null else snackbar,
    error = null,
    errorOrigin = null,
)
