/*
 * Names the list display styles, each tied to a string code through ApiCode and handled by the
 * nested Serializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = ListStyle.Serializer::class)
enum class ListStyle(override val code: String) : ApiCode {
    BARS("bars"),

    PLAIN("plain"),

    // Значение для кодов, которых нет среди известных.
    UNKNOWN("?"),
    /**
     * This semicolon closes the entries so that the enum body can declare Serializer.
     */
    ;

    object Serializer : OpenEnumSerializer<ListStyle>("ListStyle", entries, UNKNOWN)
}
