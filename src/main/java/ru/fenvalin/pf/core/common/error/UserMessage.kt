package ru.fenvalin.pf.core.common.error

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Тип пригоден ровно для одного — попасть в пользовательский текст. На проводе это всегда либо
 * `null`, либо строка; но десериализовать в [Safe] можно только строку, прошедшую
 * [isSafeUserMessage], всё остальное становится [Invalid].
 */
@Serializable(with = UserMessage.Serializer::class)
sealed interface UserMessage {

    /**
     * The internal constructor keeps code outside this module from building Safe except through
     * from or deserialization, and both of those run isSafeUserMessage.
     */
    data class Safe internal constructor(val text: String) : UserMessage

    data object Absent : UserMessage

    data object Invalid : UserMessage

    /**
     * Читает и пишет сообщение как JSON-строку; всё, кроме [Safe], пишется как `null`.
     */
    object Serializer : KSerializer<UserMessage> {
        /**
         * The descriptor is nullable because serialize writes JSON null for Absent and Invalid.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("UserMessage", PrimitiveKind.STRING).nullable

        override fun deserialize(decoder: Decoder): UserMessage {
            // Only JSON decoders work here; any other format fails this cast with
            // ClassCastException.
            val element = (decoder as JsonDecoder).decodeJsonElement()
            // JsonNull, numbers, booleans, objects and arrays all give null text here, and from
            // maps that to Invalid.
            val text = (element as? JsonPrimitive)?.takeIf { it.isString }?.content
            return from(text)
        }

        override fun serialize(encoder: Encoder, value: UserMessage) {
            (encoder as JsonEncoder).encodeJsonElement(
                when (value) {
                    is Safe -> JsonPrimitive(value.text)
                    else -> JsonNull
                },
            )
        }
    }

    companion object {
        fun from(value: String?): UserMessage =
            if (value != null && isSafeUserMessage(value)) Safe(value) else Invalid
    }
}
