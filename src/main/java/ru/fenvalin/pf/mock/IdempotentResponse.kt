/*
 * Runs a request under an idempotency key for 24 hours, storing either its value or a client error
 * response. Errors with status 400, 413 or 422 are stored, except CLIENT_VERSION_UNSUPPORTED. A
 * stored error is thrown again as AppError.Api each time the result is read, and any other error
 * is rethrown as is.
 */
package ru.fenvalin.pf.mock

import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorResponseInfo

suspend fun <T> MockBackend.idempotentResponse(
    key: String,
    request: Any,
    block: suspend () -> T
): T {
    val result = idempotent(
        key = key,
        request = request,
        expiresAt = now().plusHours(24)
    ) {
        try {
            StoredResponse(
                value = block()
            )
        } catch (error: AppError.Api) {
            // Only these client errors are kept as the stored result, so a repeated request gets
            // the same failure.
            if (error.httpStatus in setOf(400, 413, 422) && error.code != "CLIENT_VERSION_UNSUPPORTED") {
                StoredResponse(
                    error = error.response ?: ErrorResponseInfo(
                        code = error.code,
                        httpStatus = error.httpStatus,
                        details = error.details.toList(),
                        retryAt = error.retryAt,
                        resetsAt = error.resetsAt
                    )
                )
            } else {
                throw error
            }
        }
    }
    // A stored error is rebuilt into an exception, with the original response attached.
    result.error?.let {
        throw AppError.Api(
            code = it.code,
            httpStatus = it.httpStatus,
            details = it.details,
            retryAt = it.retryAt,
            resetsAt = it.resetsAt,
            response = it
        )
    }
    return checkNotNull(result.value)
}
