package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Как показывать `value` в блоке — единица **данных**, а не её отрисовка.
 * Открытый по wire: неизвестная единица декодируется в [UNKNOWN].
 */
@Serializable(with = ValueKind.Serializer::class)
enum class ValueKind(
    override val code: String,
) : ApiCode {
    AMOUNT("amount"),
    PERCENT("percent"),
    COUNT("count"),
    UNKNOWN("?"),
    ;

    /**
     * An unrecognised unit decodes to UNKNOWN instead of failing, so rendering must handle
     * UNKNOWN.
     */
    object Serializer : OpenEnumSerializer<ValueKind>("ValueKind", entries, UNKNOWN)
}
