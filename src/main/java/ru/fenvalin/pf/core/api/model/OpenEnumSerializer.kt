package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * Serializer of an open wire enum: a value is written as its [ApiCode.code], and a code that
 * matches none of [values] (or a value that is no string at all) decodes to [unknown] instead of
 * failing, so a server may add codes before the client knows them.
 */
abstract class OpenEnumSerializer<E>(
    className: String,
    private val values: List<E>,
    private val unknown: E,
) : KSerializer<E> where E : Enum<E>, E : ApiCode {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ru.fenvalin.pf.core.api.model.$className", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: E) = encoder.encodeString(value.code)

    override fun deserialize(decoder: Decoder): E {
        val code = if (decoder is JsonDecoder) {
            (decoder.decodeJsonElement() as? JsonPrimitive)?.takeIf { it.isString }?.content
        } else {
            decoder.decodeString()
        }
        return values.firstOrNull { it.code == code } ?: unknown
    }
}
