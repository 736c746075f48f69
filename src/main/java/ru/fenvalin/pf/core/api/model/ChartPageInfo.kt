/*
 * Serializable page revision with optional previous and next values that default to null.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class ChartPageInfo(
    val revision: String,
    val previous: String? = null,
    val next: String? = null,
)
