/*
 * Immutable screen state in which only the two number strings are required; every other field
 * starts from a default, and changed states come from the generated copy.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * requestRetryable is a nullable Boolean, so null is a third state distinct from false; waitUntil,
 * lockText and errorPresentation likewise mean absent when null.
 */
internal data class CallUiState(
    val phoneDisplay: String,
    val callbackNumber: String,
    val phase: CallPhase = CallPhase.WAITING,
    val waitUntil: String? = null,
    val lockText: String? = null,
    val busy: Boolean = false,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val replayUnavailable: Boolean = false,
    val newIntentRequired: Boolean = false,
)
