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
 * Сериализатор [AnswerErrorEvent] поверх [AnswerErrorEventWire]: при чтении сохраняет строковое
 * значение `code` из JSON в [AnswerErrorEvent.rawCode], при записи кладёт [AnswerErrorEvent.rawCode]
 * обратно в ключ `code`.
 */
internal object AnswerErrorEventSerializer : KSerializer<AnswerErrorEvent> {
    /**
     * The descriptor is taken from the wire class, so the schema this serializer reports matches
     * the JSON it reads and writes.
     */
    override val descriptor: SerialDescriptor = AnswerErrorEventWire.serializer().descriptor

    override fun deserialize(decoder: Decoder): AnswerErrorEvent {
        // This works only with the Json format; any other decoder fails this cast with
        // ClassCastException.
        val input = decoder as JsonDecoder
        // The object is read once as a tree so the raw "code" value stays readable after typed
        // decoding.
        val element = input.decodeJsonElement().jsonObject
        val wire = input.json.decodeFromJsonElement(AnswerErrorEventWire.serializer(), element)
        return AnswerErrorEvent(
            code = wire.code,
            message = wire.message,
            remainingLimit = wire.remainingLimit,
            text = wire.text,
            retryable = wire.retryable,
            userMessage = wire.userMessage,
            severity = wire.severity,
            // Сырой код берём из «code», только если это строка; иначе — имя распознанного кода.
            rawCode = (element["code"] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: wire.code.code,
        )
    }

    override fun serialize(encoder: Encoder, value: AnswerErrorEvent) {
        val output = encoder as JsonEncoder
        val encoded = output.json.encodeToJsonElement(
            AnswerErrorEventWire.serializer(),
            AnswerErrorEventWire(value.code, value.message, value.remainingLimit, value.text, value.userMessage, value.severity, value.retryable),
        ).jsonObject
        // The wire serializer wrote code.code here; this copy lets rawCode replace it.
        val fields = encoded.toMutableMap()
        // Именно rawCode, а не code.code: так сохраняется исходное имя кода из JSON.
        fields["code"] = JsonPrimitive(value.rawCode)
        output.encodeJsonElement(JsonObject(fields))
    }
}
