/*
 * Lists note tones with their wire codes; serialization goes through the nested Serializer, which
 * is given all entries and UNKNOWN.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = NoteTone.Serializer::class)
public enum class NoteTone(override val code: String) : ApiCode {
    PRIMARY("primary"),

    /** Вторичный, «приглушённый» текст. */
    MUTED("muted"),

    UNKNOWN("?"),
    ;

    public object Serializer : OpenEnumSerializer<NoteTone>("NoteTone", entries, UNKNOWN)
}
