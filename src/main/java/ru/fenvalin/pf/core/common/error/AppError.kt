package ru.fenvalin.pf.core.common.error

import java.io.IOException
import java.time.OffsetDateTime

/**
 * An existing AppError passes through unchanged; every IOException is treated as offline.
 */
fun Throwable.toAppError(): AppError = when (this) {
    is AppError -> this
    is IOException -> AppError.Offline(this)
    else -> AppError.Unknown(this)
}

/**
 * Every failure that the API layer hands to the UI. [response] is the server's error record when
 * one came with the failure; [presentation] is what the UI may show for it.
 */
sealed class AppError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    open val response: ErrorResponseInfo? get() = null

    /** The server's text and severity; a connection failure takes its copy from the environment. */
    open val presentation: ErrorPresentation
        get() = response?.presentation ?: ErrorPresentation()

    /** The error code as the server sent it, or null when no error record came. */
    open val rawCode: String? get() = response?.code

    /** Whether the server allows sending the same request again; null when it did not say. */
    val requestRetryable: Boolean? get() = response?.requestRetryable

    /** No connection, or the connection broke before a response arrived. */
    class Offline(cause: Throwable? = null) : AppError(cause?.message, cause) {
        override val presentation: ErrorPresentation get() = ErrorPresentation(connectionFailure = true)
    }

    /** A failure that is none of the known kinds. */
    class Unknown(cause: Throwable? = null) : AppError(cause?.message, cause)

    /** A server error response with its code. */
    class Api(
        val code: String,
        val httpStatus: Int,
        val details: List<FieldError> = emptyList(),
        val retryAt: OffsetDateTime? = null,
        val resetsAt: OffsetDateTime? = null,
        message: String? = null,
        override val response: ErrorResponseInfo? = null,
    ) : AppError(message ?: code) {
        override val rawCode: String get() = response?.code ?: code
    }

    /** A 5xx answer, or a response that breaks the contract. */
    class Server(
        val httpStatus: Int,
        override val response: ErrorResponseInfo? = null,
    ) : AppError("HTTP $httpStatus")

    /** Too many requests: retry at [retryAt] or after [retryAfterSeconds]. */
    class RateLimited(
        val retryAt: OffsetDateTime? = null,
        val retryAfterSeconds: Long? = null,
        override val response: ErrorResponseInfo? = null,
    ) : AppError("RATE_LIMITED")

    /** The same request is still being processed. */
    class InProgress(
        val retryAfterSeconds: Int? = null,
        override val response: ErrorResponseInfo? = null,
    ) : AppError("REQUEST_IN_PROGRESS")

    /** The service is under maintenance until [until]. */
    class Maintenance(
        val until: OffsetDateTime? = null,
        val retryAfterSeconds: Int? = null,
        override val response: ErrorResponseInfo? = null,
    ) : AppError("MAINTENANCE")

    /** This client version is no longer supported. */
    class UpdateRequired(
        override val response: ErrorResponseInfo? = null,
    ) : AppError("CLIENT_VERSION_UNSUPPORTED")

    /** The session is not valid (any more). */
    class Unauthorized(
        val code: String,
        override val response: ErrorResponseInfo? = null,
    ) : AppError(code)

    /** One invalid field of a request. */
    data class FieldError(
        val field: String,
        val code: String,
        val message: String,
    )
}
