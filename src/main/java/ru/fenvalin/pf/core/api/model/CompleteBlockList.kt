/*
 * Serializer for a block list that checks the raw JSON before decoding. The input must be an array
 * of objects, and each object needs a positive integer v that is not a quoted string and a string
 * type. Any violation throws SerializationException, and valid input passes on unchanged.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull

internal object CompleteBlockList : JsonTransformingSerializer<List<Block>>(ListSerializer(Block.serializer())) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        val blocks = element as? JsonArray ?: throw SerializationException("Expected complete blocks")
        blocks.forEach { item ->
            val block = item as? JsonObject ?: throw SerializationException("Expected block")
            val version = block["v"] as? JsonPrimitive
            val type = block["type"] as? JsonPrimitive
            // A v of "3" fails because it is a string, and 0, -1 and 2.5 also fail, the last
            // because intOrNull gives null.
            val validVersion = version?.takeUnless { it.isString }?.intOrNull?.let { it > 0 } == true
            if (!validVersion || type?.isString != true) throw SerializationException("Invalid block envelope")
        }
        return element
    }
}
