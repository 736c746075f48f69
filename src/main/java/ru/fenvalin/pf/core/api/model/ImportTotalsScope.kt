/*
 * Defines the scopes import totals can cover, each tied to a string code, serialized through the
 * shared open-enum serializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = ImportTotalsScope.Serializer::class)
public enum class ImportTotalsScope(override val code: String) : ApiCode {
    ALL("all"),
    NEW("new"),
    /**
     * Passed to the serializer below as its unknown entry.
     */
    UNKNOWN("?"),
    ;

    internal object Serializer : OpenEnumSerializer<ImportTotalsScope>(
        className = "ImportTotalsScope",
        values = entries,
        unknown = UNKNOWN,
    )
}
