/*
 * Encodes each reason a block is locked as its lowercase code.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Причина блокировки блока. */
@Serializable(with = LockReason.Serializer::class)
enum class LockReason(override val code: String) : ApiCode {
    NEED_FULL_MONTHS("need_full_months"),
    NEED_MONTHS_WITH_DATA("need_months_with_data"),
    TOO_EARLY_IN_MONTH("too_early_in_month"),
    STALE_DATA("stale_data"),
    /**
     * A reason the client does not list, or a non-string JSON value, decodes here.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<LockReason>("LockReason", entries, UNKNOWN)
}
