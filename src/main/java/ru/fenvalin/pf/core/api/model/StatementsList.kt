/*
 * Serializable list of uploads with an optional summary, which falls back to null when absent from
 * input; uploads is required.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class StatementsList(
    val summary: StatementsSummary? = null,
    val uploads: List<Upload>,
)
