/*
 * Each block kind is tied to its code string, and codes are read and written through
 * OpenEnumSerializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Block kinds. Unrecognised codes map to UNKNOWN. */
@Serializable(with = BlockType.Serializer::class)
enum class BlockType(override val code: String) : ApiCode {
    HEADING("heading"),
    TEXT("text"),
    ROWS("rows"),
    CHART("chart"),
    TILE_GROUP("tile_group"),
    RANKED_LIST("ranked_list"),
    INSIGHT_CARD("insight_card"),
    UNKNOWN("?");

    /**
     * The serializer gets all entries of the enum and UNKNOWN as its fallback entry.
     */
    object Serializer : OpenEnumSerializer<BlockType>("BlockType", entries, UNKNOWN)
}
