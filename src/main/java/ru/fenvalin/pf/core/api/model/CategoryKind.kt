/*
 * Encodes the category kind as its lowercase code.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Вид категории: расходная или доходная. */
@Serializable(with = CategoryKind.Serializer::class)
enum class CategoryKind(override val code: String) : ApiCode {
    EXPENSE("expense"),
    INCOME("income"),
    /**
     * Any other code, or a non-string JSON value, decodes to this entry.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<CategoryKind>("CategoryKind", entries, UNKNOWN)
}
