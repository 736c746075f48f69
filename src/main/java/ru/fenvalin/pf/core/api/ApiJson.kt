/*
 * Shared Json settings for API payload encoding and decoding.
 */
package ru.fenvalin.pf.core.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/** JSON API: snake_case на проводе, неизвестные ключи игнорируются. */
@OptIn(ExperimentalSerializationApi::class)
val apiJson = Json {
    namingStrategy = JsonNamingStrategy.SnakeCase
    ignoreUnknownKeys = true
    explicitNulls = false
    // Unknown enum values or nulls for defaulted non-null fields decode to the default.
    coerceInputValues = true
    isLenient = false
}
