package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Учитывать ли переводы между своими счетами. Неизвестный режим считается [WITH] ([effective]). */
@Serializable(with = TransferMode.Serializer::class)
enum class TransferMode(override val code: String) : ApiCode {
    WITH("with"),
    WITHOUT("without"),
    UNKNOWN("?"),
    ;
    /** UNKNOWN is treated as WITH. */
    val effective: TransferMode get() = if (this == UNKNOWN) WITH else this

    object Serializer : OpenEnumSerializer<TransferMode>("TransferMode", entries, UNKNOWN)
}
