package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder

/**
 * List serializer that keeps the elements that decode: an element the [element] serializer
 * rejects (a missing field, a wrong type, a failed check) is dropped, and the rest of the list
 * stays. Writing is a plain list.
 */
abstract class TolerantListSerializer<T>(private val element: KSerializer<T>) : KSerializer<List<T>> {
    private val list = ListSerializer(element)

    override val descriptor: SerialDescriptor = list.descriptor

    override fun serialize(encoder: Encoder, value: List<T>) = encoder.encodeSerializableValue(list, value)

    override fun deserialize(decoder: Decoder): List<T> {
        if (decoder !is JsonDecoder) return list.deserialize(decoder)
        val array = decoder.decodeJsonElement() as? JsonArray ?: throw SerializationException("Expected a list")
        return array.mapNotNull { item ->
            // SerializationException is an IllegalArgumentException, as is a failed require().
            try {
                decoder.json.decodeFromJsonElement(element, item)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
