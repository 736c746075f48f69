/*
 * Lists the theme choices, each carrying a string code, with serialization handled by the nested
 * Serializer object.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = Theme.Serializer::class)
enum class Theme(override val code: String) : ApiCode {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    object Serializer : OpenEnumSerializer<Theme>("Theme", entries, SYSTEM)
}
