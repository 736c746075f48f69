/*
 * Encodes each consent type as its lowercase code.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Тип согласия. */
@Serializable(with = ConsentType.Serializer::class)
enum class ConsentType(override val code: String) : ApiCode {
    PERSONAL_DATA("personal_data"),
    ASSISTANT("assistant"),
    /**
     * An unlisted consent type decodes here rather than failing the decode.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ConsentType>("ConsentType", entries, UNKNOWN)
}
