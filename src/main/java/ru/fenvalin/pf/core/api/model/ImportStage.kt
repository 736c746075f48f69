/*
 * Encodes each import stage as its lowercase code.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Стадия импорта выписки. */
@Serializable(with = ImportStage.Serializer::class)
enum class ImportStage(override val code: String) : ApiCode {
    PARSING("parsing"),
    SAVING("saving"),
    CATEGORIZING("categorizing"),
    /**
     * A stage the client does not list decodes here instead of failing.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ImportStage>("ImportStage", entries, UNKNOWN)
}
