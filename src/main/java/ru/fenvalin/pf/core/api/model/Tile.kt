/*
 * Describes one display tile: id, title, a status defaulting to READY, and optional value, flags,
 * texts, lock and action.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Only id and title are required; decoding fills any omitted field with its default.
 */
@Serializable
data class Tile(
    val id: String,
    val title: String,
    val status: BlockStatus = BlockStatus.READY,
    val lock: BlockLock? = null,
    val value: Double? = null,
    val valueKind: ValueKind? = null,
    val approx: Boolean = false,
    val showPlus: Boolean = false,
    val caption: String? = null,
    val helpText: String? = null,
    val action: BlockAction? = null,
)
