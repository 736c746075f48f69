package ru.fenvalin.pf.mock

import java.time.OffsetDateTime

/**
 * Knobs of the in-process server. The default (no arguments) is a healthy server with no delay.
 * Counters such as [analyticsPendingResponses] are used up one response at a time.
 */
data class MockConfig(
    val networkDelayMillis: Long = 0,
    val analyticsPendingResponses: Int = 0,
    val analyticsRecalculatingResponses: Int = 0,
    val failingBlocks: Set<String> = emptySet(),
    val unsupportedResponseTimeZone: Boolean = false,
    val unknownCodes: Boolean = false,
    /** An error each named operation answers with, once. */
    val errors: Map<MockErrorOperation, MockErrorScenario> = emptyMap(),
    /** Versions below this get CLIENT_VERSION_UNSUPPORTED. */
    val minClientVersion: String? = null,
    /** While set and in the future, every call gets MAINTENANCE. */
    val maintenanceUntil: OffsetDateTime? = null,
    /** Seconds after the call request until the server sees the call and verifies the number. */
    val callVerifySeconds: Long = 5,
    val assistantDailyLimit: Int = 5,
    /** Answers on topic that the model fails to give (MODEL_ERROR, retryable, not charged). */
    val assistantModelErrors: Int = 0,
)
