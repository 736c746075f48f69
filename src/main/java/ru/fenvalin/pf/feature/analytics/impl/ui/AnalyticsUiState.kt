/*
 * Immutable snapshot of the analytics screen that bundles the loaded analytics, its blocks, the
 * period list, the assistant limit and the chart with their own loading, error and retry flags. A
 * new state is made by copying this one with changed fields.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodItem
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Only blocks lacks a default, so a state built from it alone starts with loading true and every
 * retry-ready flag true. The nullable Boolean fields periodsRetryable and requestRetryable hold
 * three values, so null differs from false.
 */
internal data class AnalyticsUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val offline: Boolean = false,
    val sourceZoneUnsupported: Boolean = false,
    val unknownMutation: Boolean = false,
    val unknownReadRecoveryAvailable: Boolean = false,
    val unknownReadRecoveryUsed: Boolean = false,
    val data: Analytics? = null,
    val blocks: AnalyticsBlocks,
    val sheet: AnalyticsSheet? = null,
    val periods: List<AnalyticsPeriodItem>? = null,
    val periodsTimeZone: String? = null,
    val limit: AssistantLimit? = null,
    val expanded: Set<String> = emptySet(),
    val snackbar: String? = null,
    val hint: AnalyticsHint? = null,
    val periodsFailed: Boolean = false,
    val periodsErrorPresentation: ErrorPresentation? = null,
    val periodsRetryable: Boolean? = null,
    val periodsRetryReady: Boolean = true,
    val response: Int = 0,
    val errorPresentation: ErrorPresentation? = null,
    val limitErrorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val limitRetryReady: Boolean = true,
    val periodChangeErrorPresentation: ErrorPresentation? = null,
    val periodChangeRetryReady: Boolean = true,
    val preparationTimedOut: Boolean = false,
    val recalculationPaused: Boolean = false,
    val recalculating: Boolean = false,
    val chartBlock: Block? = null,
    val chartLoading: Boolean = false,
    val chartError: ErrorPresentation? = null,
    val chartRetryReady: Boolean = true,
    val chartHasOlder: Boolean = false,
    val chartHasNewer: Boolean = false
) {
    // Derived from the presentation alone, so setting periodChangeErrorPresentation to null clears
    // the failure with no second flag to keep in step.
    val periodChangeFailed: Boolean get() = periodChangeErrorPresentation != null
}
