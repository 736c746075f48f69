/*
 * Holds one insight entry decoded with kotlinx.serialization, where only title is required.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Every field except title has a default, so the JSON may leave it out.
 */
@Serializable
data class InsightItem(
    val title: String,
    val sublabel: String? = null,
    val value: Double? = null,
    val valueKind: ValueKind? = null,
    val valueSuffix: String? = null,
    val muted: Boolean = false,
    val action: BlockAction? = null,
    val button: BlockAction? = null,
)
