/*
 * Defines serializable route types for the statements import screens; each type's constructor
 * properties are the values carried to its screen.
 */
package ru.fenvalin.pf.feature.statements.api

import kotlinx.serialization.Serializable

/** typed-destinations импортного поддерева. */
object StatementsRoutes {
    @Serializable
    data object History

    /**
     * firstRun defaults to false, so Upload() is an ordinary, non-first-run upload.
     */
    @Serializable
    data class Upload(val firstRun: Boolean = false)

    /**
     * uploadId is required here, unlike in UnreadLines, where it is an optional filter.
     */
    @Serializable
    data class Result(val uploadId: String)

    /**
     * Экран непрочитанных строк: [uploadId], [from], [to] — необязательные
     * фильтры.
     */
    @Serializable
    data class UnreadLines(
        val uploadId: String? = null,
        val from: String? = null,
        val to: String? = null,
        val othersLoaded: Boolean = true,
    )
}
