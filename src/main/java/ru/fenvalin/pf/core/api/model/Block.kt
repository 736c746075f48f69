package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import ru.fenvalin.pf.core.api.apiJson

/**
 * Универсальный блок. Поля с содержимым лежат в [data] и декодируются
 * в типизированные структуры локально (см. [decode]): пустой или битый
 * payload даёт `null` вместо падения.
 */
@Serializable
data class Block(
    val id: String? = null,
    val type: BlockType,
    /** Версия контракта payload. */
    val v: Int = 1,
    val status: BlockStatus = BlockStatus.READY,
    val lock: BlockLock? = null,
    val title: String? = null,
    val altText: String? = null,
    val emptyText: String? = null,
    val helpText: String? = null,
    val data: JsonObject? = null,
    val action: BlockAction? = null,
) {
    /** Декодировать [data] в типизированную структуру; `null`, если данных нет или payload битый. */
    fun <T> decode(serializer: KSerializer<T>): T? = data?.let { payload ->
        try {
            // Missing required fields or wrong value types throw SerializationException here, so a
            // corrupt payload reads the same as an absent one.
            apiJson.decodeFromJsonElement(serializer, payload)
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            // SerializationException extends IllegalArgumentException; this catch handles the
            // rest, such as require() failing in a payload's constructor. Other exceptions still
            // propagate.
            null
        }
    }

    /** Удобный путь для простого текстового payload ([BlockType.TEXT]). */
    val text: String? get() = decode(TextData.serializer())?.text

    /**
     * of() needs a payload that serializes to a JSON object: .jsonObject throws for primitives or
     * arrays.
     */
    companion object {
        /** Собрать блок, упаковав типизированный payload в [data]. */
        fun <T> of(type: BlockType, serializer: KSerializer<T>, data: T, v: Int = 1): Block =
            Block(
                type = type,
                v = v,
                data = apiJson.encodeToJsonElement(serializer, data).jsonObject,
            )

        /** Быстрый текстовый блок. */
        fun text(text: String): Block = of(BlockType.TEXT, TextData.serializer(), TextData(text))
    }
}
