package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** A labelled row with an optional value, text and action. */
@Serializable
data class BlockRow(
    val label: String,
    val sublabel: String? = null,
    val value: Double? = null,
    val valueKind: ValueKind? = null,
    val text: String? = null,
    val action: BlockAction? = null,
)
