/*
 * Holds everything known about one error response: code, HTTP status, field errors, optional retry
 * and reset times, presentation, timing and context. Only code and httpStatus lack defaults.
 */
package ru.fenvalin.pf.core.common.error

import java.time.OffsetDateTime
import kotlinx.serialization.json.JsonElement
import ru.fenvalin.pf.core.common.time.ResponseTiming

/**
 * As a data class, equality and copy cover every field, including metadata and timing.
 */
data class ErrorResponseInfo(
    val code: String,
    val httpStatus: Int,
    val details: List<AppError.FieldError> = emptyList(),
    val retryAt: OffsetDateTime? = null,
    val resetsAt: OffsetDateTime? = null,
    val until: OffsetDateTime? = null,
    val presentation: ErrorPresentation = ErrorPresentation(),
    // null = значение не пришло.
    val requestRetryable: Boolean? = null,
    val timing: ResponseTiming = ResponseTiming(),
    val context: ErrorContext = ErrorContext.REQUEST,
    val metadata: Map<String, JsonElement> = emptyMap(),
    val retryAfterSeconds: Long? = null,
)
