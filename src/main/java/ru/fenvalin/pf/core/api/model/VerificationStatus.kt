/*
 * Defines the statuses of phone verification by call and the wire code for each, serialized
 * through OpenEnumSerializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Статус подтверждения номера звонком. */
@Serializable(with = VerificationStatus.Serializer::class)
enum class VerificationStatus(override val code: String) : ApiCode {
    PENDING("pending"),
    VERIFIED("verified"),
    EXPIRED("expired"),
    UNKNOWN("?"),
    ;

    /**
     * The serializer gets every entry plus UNKNOWN as its separate last argument.
     */
    object Serializer : OpenEnumSerializer<VerificationStatus>("VerificationStatus", entries, UNKNOWN)
}
