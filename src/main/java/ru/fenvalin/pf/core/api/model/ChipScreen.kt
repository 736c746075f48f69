/*
 * Serializable screen enum with a code string per entry, serialized through OpenEnumSerializer,
 * which is given every entry and UNKNOWN.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = ChipScreen.Serializer::class)
enum class ChipScreen(override val code: String) : ApiCode {
    OPERATIONS("operations"),
    ANALYTICS("analytics"),
    /**
     * UNKNOWN makes Chip.isSupported false.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ChipScreen>("ChipScreen", entries, UNKNOWN)
}
