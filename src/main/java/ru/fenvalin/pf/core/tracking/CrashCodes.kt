package ru.fenvalin.pf.core.tracking

import ru.fenvalin.pf.core.common.error.AppError

/**
 * Maps any throwable to a bounded, structured crash code. Prefers the
 * [AppError]'s stable code; never reads arbitrary throwables, so every fallback
 * is a fixed slug derived from the error *kind*.
 */
fun Throwable.crashCode(): Slug = when (this) {
    is AppError.Offline -> Slug.of("offline")
    is AppError.Unauthorized ->
        Slug.orNull(code.lowercase()) ?: Slug.of("unauthorized")
    is AppError.RateLimited -> Slug.of("rate_limited")
    is AppError.InProgress -> Slug.of("request_in_progress")
    is AppError.Api -> Slug.orNull(code.lowercase()) ?: Slug.of("api_${httpStatus}")
    is AppError.Server -> Slug.of("server_${httpStatus}")
    is AppError.Unknown -> Slug.of("unknown")
    else -> Slug.of("unexpected")
}
