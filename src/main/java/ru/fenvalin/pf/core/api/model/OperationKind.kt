/*
 * Defines the kinds of operation and the wire code for each, serialized through
 * OpenEnumSerializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Вид операции. */
@Serializable(with = OperationKind.Serializer::class)
enum class OperationKind(override val code: String) : ApiCode {
    EXPENSE("expense"),
    INCOME("income"),
    OWN_TRANSFER("own_transfer"),
    UNKNOWN("?"),
    ;

    /**
     * UNKNOWN is passed to OpenEnumSerializer together with the full entries list.
     */
    object Serializer : OpenEnumSerializer<OperationKind>("OperationKind", entries, UNKNOWN)
}
