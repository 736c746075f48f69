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
        val json = decoder as JsonDecoder
        // The object is read once as a tree so the raw "code" value stays readable after typed
        // decoding.
        val obj = json.decodeJsonElement().jsonObject
        val w = json.json.decodeFromJsonElement(AnswerErrorEventWire.serializer(), obj)
        return AnswerErrorEvent(
            code = w.code,
            message = w.message,
            remainingLimit = w.remainingLimit,
            text = w.text,
            retryable = w.retryable,
            userMessage = w.userMessage,
            severity = w.severity,
            // Сырой код берём из «code», только если это строка; иначе — имя распознанного кода.
            rawCode = (obj["code"] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: w.code.code,
        )
    }

    override fun serialize(encoder: Encoder, value: AnswerErrorEvent) {
        val json = encoder as JsonEncoder
        val el = json.json.encodeToJsonElement(
            AnswerErrorEventWire.serializer(),
            AnswerErrorEventWire(value.code, value.message, value.remainingLimit, value.text, value.userMessage, value.severity, value.retryable),
        ).jsonObject
        // The wire serializer wrote code.code here; this copy lets rawCode replace it.
        val out = el.toMutableMap()
        // Именно rawCode, а не code.code: так сохраняется исходное имя кода из JSON.
        out["code"] = JsonPrimitive(value.rawCode)
        json.encodeJsonElement(JsonObject(out))
    }
}
