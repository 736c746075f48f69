/*
 * Serializable block entry: a numeric value with its kind, plus an optional label and action.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class BlockValue(
    val label: String? = null,
    val value: Double,
    val valueKind: ValueKind,
    val action: BlockAction? = null,
)
