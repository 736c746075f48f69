package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Покрытие периода данными. Неизвестное покрытие считается частичным ([effective]). */
@Serializable(with = Coverage.Serializer::class)
enum class Coverage(override val code: String) : ApiCode {
    COMPLETE("complete"),
    PARTIAL("partial"),
    NO_DATA("no_data"),
    UNKNOWN("?"),
    ;
    /** UNKNOWN is treated as PARTIAL. */
    val effective: Coverage get() = if (this == UNKNOWN) PARTIAL else this

    object Serializer : OpenEnumSerializer<Coverage>("Coverage", entries, UNKNOWN)
}
