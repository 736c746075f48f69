/*
 * Serializable error entry; field may be omitted and then defaults to null.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDetail(
    val field: String? = null,
    val code: String,
    val message: String,
)
