package ru.fenvalin.pf.core.api.model

import java.util.UUID

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.RequestReplayWindow

/**
 * Типизированная обёртка над ключом идемпотентности.
 *
 * Сериализуется как строка (только [value]); [replayWindow] в сериализацию не попадает.
 * Равенство и хеш считаются только по [value], а `toString` значение не раскрывает.
 */
@Serializable(with = IdempotencyKey.Serializer::class)
class IdempotencyKey private constructor(
    val value: String,
    val replayWindow: RequestReplayWindow?,
) {
    /**
     * The public constructor always leaves replayWindow null; only random(clock) attaches a
     * window.
     */
    constructor(value: String) : this(value, null)

    /**
     * Two keys with the same value but different windows compare equal and share a hash.
     */
    override fun equals(other: Any?): Boolean = other is IdempotencyKey && value == other.value
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = "IdempotencyKey"

    object Serializer : KSerializer<IdempotencyKey> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("IdempotencyKey", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: IdempotencyKey) =
            encoder.encodeString(value.value)

        /**
         * Decoding yields a key with a null window, so a round trip drops replayWindow, yet the
         * result still equals the original.
         */
        override fun deserialize(decoder: Decoder): IdempotencyKey =
            IdempotencyKey(decoder.decodeString())
    }

    companion object {
        /** Случайный UUID-ключ без окна повтора. */
        fun random(): IdempotencyKey =
            IdempotencyKey(
                UUID.randomUUID().toString(),
            )

        /**
         * Случайный UUID-ключ с окном повтора: окно открывается в момент
         * `clock.nowMillis()` и длится 24 часа (86 400 000 мс).
         */
        fun random(clock: ElapsedClock): IdempotencyKey =
            IdempotencyKey(
                UUID.randomUUID().toString(),
                RequestReplayWindow(clock.nowMillis(), 86_400_000L),
            )
    }
}
