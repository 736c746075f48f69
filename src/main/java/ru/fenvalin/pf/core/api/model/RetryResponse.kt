/*
 * Serializable pair of an answer id string and an integer remaining limit.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class RetryResponse(
    val answerId: String,
    val remainingLimit: Int,
)
