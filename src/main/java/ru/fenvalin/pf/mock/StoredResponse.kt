package ru.fenvalin.pf.mock

import ru.fenvalin.pf.core.common.error.ErrorResponseInfo

/** What an idempotent request answered the first time: a value or an error record. */
data class StoredResponse<T>(val value: T? = null, val error: ErrorResponseInfo? = null)
