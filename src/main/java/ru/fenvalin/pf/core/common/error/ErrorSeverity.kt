/*
 * Maps a severity string in JSON to the enum and back, reading leniently so that no single value
 * fails to decode.
 */
package ru.fenvalin.pf.core.common.error

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

// Wire decode: неизвестное/отсутствующее значение → ERROR.
// @Serializable через кастомный STRING-сериалайзер.
@Serializable(with = ErrorSeverity.Serializer::class)
enum class ErrorSeverity {
    INFO,
    WARNING,
    ERROR;

    // Строка через JsonDecoder: явные "info"/"warning", всё остальное → ERROR.
    // Encode — по lowercase-имени.
    object Serializer : KSerializer<ErrorSeverity> {
        /**
         * Described as a primitive string, so the format treats the value as a bare JSON string.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ErrorSeverity", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): ErrorSeverity {
            // The cast throws for any decoder that is not a kotlinx Json one, so this works only
            // with Json.
            val jd = decoder as JsonDecoder
            // Matching is case-sensitive: "INFO", a number, true, null or an object all fall
            // through to ERROR.
            return when ((jd.decodeJsonElement() as? JsonPrimitive)?.takeIf { it.isString }?.content) {
                "info" -> INFO
                "warning" -> WARNING
                else -> ERROR
            }
        }

        override fun serialize(encoder: Encoder, value: ErrorSeverity) {
            // Writes "info", "warning" or "error", which deserialize maps back to the same
            // constant.
            encoder.encodeString(value.name.lowercase())
        }
    }
}
