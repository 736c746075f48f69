/*
 * Converts Message to and from JSON through the MessageWire surrogate while keeping a raw string
 * error_code alongside the typed fields. Writing builds the surrogate, encodes it to a JSON object
 * and, when errorRawCode is set, overwrites that object's error_code key. Reading decodes one JSON
 * object, maps it to the surrogate and separately pulls error_code from it. Both directions cast
 * to the JSON encoder or decoder, so only a Json format works.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Сериализатор [Message], который не теряет `error_code`.
 *
 * Поля кодирует и читает суррогат [MessageWire], а сырой строковый `error_code` читается здесь отдельно
 * и живёт в [Message.errorRawCode]; при записи он кладётся обратно поверх полей суррогата.
 */
public object MessageSerializer : KSerializer<Message> {
    override val descriptor: SerialDescriptor = MessageWire.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Message) {
        // Any non-JSON encoder makes this cast throw ClassCastException.
        val output = encoder as JsonEncoder
        // Arguments are positional in MessageWire's order, which differs from Message's: here the
        // error user message and severity follow errorText.
        val wire = MessageWire(
            value.id,
            value.role,
            value.text,
            value.status,
            value.errorCode,
            value.errorText,
            value.errorUserMessage,
            value.errorSeverity,
            value.retryable,
            value.charged,
            value.blocks,
            value.chips,
            value.source,
            value.currency,
            value.createdAt,
        )
        val element = output.json.encodeToJsonElement(MessageWire.serializer(), wire).jsonObject.toMutableMap()
        // With errorRawCode "X", error_code becomes "X" whatever the surrogate wrote; with null,
        // the surrogate's value stays.
        value.errorRawCode?.let { element["error_code"] = JsonPrimitive(it) }
        output.encodeJsonElement(JsonObject(element))
    }

    override fun deserialize(decoder: Decoder): Message {
        val input = decoder as JsonDecoder
        val element = input.decodeJsonElement().jsonObject
        val wire = input.json.decodeFromJsonElement(MessageWire.serializer(), element)
        // Открытый код берём как есть, только если это строка.
        val rawCode = (element["error_code"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        return Message(
            wire.id,
            wire.role,
            wire.text,
            wire.status,
            wire.errorCode,
            wire.errorText,
            wire.retryable,
            wire.charged,
            wire.blocks,
            wire.chips,
            wire.source,
            wire.currency,
            wire.createdAt,
            wire.errorUserMessage,
            wire.errorSeverity,
            rawCode,
        )
    }
}
