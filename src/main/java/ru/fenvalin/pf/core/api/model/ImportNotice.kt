package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Предупреждение импорта; для неизвестного кода показывается его [text]. */
@Serializable
data class ImportNotice(
    val code: ImportNoticeCode,
    val text: String? = null,
)
