/*
 * Reads an optional JSON boolean without failing, returning null for anything that is not a bare
 * boolean literal.
 */
package ru.fenvalin.pf.core.common.error

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

// Lenient Boolean: принимается только нестроковый JSON-примитив, всё прочее → null.
// Encode: null → JsonNull.
object OptionalBooleanSerializer : KSerializer<Boolean?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("OptionalBoolean", PrimitiveKind.BOOLEAN)

    override fun deserialize(decoder: Decoder): Boolean? {
        // The cast throws for a decoder that is not a kotlinx Json one.
        val jsonDecoder = decoder as JsonDecoder
        // Reading the whole element consumes objects and arrays instead of failing on them.
        val element = jsonDecoder.decodeJsonElement()
        val prim = element as? JsonPrimitive ?: return null
        // A quoted "true" yields null here, not true.
        if (prim.isString) return null
        // Gives null for numbers and JSON null, so 1 becomes null rather than true.
        return prim.booleanOrNull
    }

    override fun serialize(encoder: Encoder, value: Boolean?) {
        (encoder as JsonEncoder).encodeJsonElement(JsonPrimitive(value))
    }
}
