package ru.fenvalin.pf.core.common.error

import java.io.IOException

/**
 * An existing AppError passes through unchanged; every IOException is treated as offline.
 */
fun Throwable.toAppError(): AppError = when (this) {
    is AppError -> this
    is IOException -> AppError.Offline(this)
    else -> AppError.Unknown(this)
}
