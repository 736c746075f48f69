/*
 * Unlike the other wire enums here, these codes are upper case, and matching is exact, so
 * "empty_statement" would decode to UNKNOWN.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Код предупреждения импорта. */
@Serializable(with = ImportNoticeCode.Serializer::class)
enum class ImportNoticeCode(override val code: String) : ApiCode {
    EMPTY_STATEMENT("EMPTY_STATEMENT"),
    NO_EXPENSES("NO_EXPENSES"),
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ImportNoticeCode>("ImportNoticeCode", entries, UNKNOWN)
}
