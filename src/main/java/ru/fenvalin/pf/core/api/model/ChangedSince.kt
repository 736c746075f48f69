/*
 * Names each kind of change by its lowercase wire code.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Что изменилось с момента расчёта ответа. */
@Serializable(with = ChangedSince.Serializer::class)
enum class ChangedSince(override val code: String) : ApiCode {
    CATEGORIES("categories"),
    UPLOADS("uploads"),
    /**
     * An unlisted change kind decodes here instead of failing.
     */
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<ChangedSince>("ChangedSince", entries, UNKNOWN)
}
