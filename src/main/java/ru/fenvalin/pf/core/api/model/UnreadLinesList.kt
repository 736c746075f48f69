package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Нераспознанные строки выписок: имена файлов, где они нашлись, и сами строки. */
@Serializable
data class UnreadLinesList(
    val fileNames: List<String>,
    val lines: List<UnreadLine>,
)

/** Строка [lineNumber] файла; [date] (YYYY-MM-DD) — null, если дату не прочитали. */
@Serializable
data class UnreadLine(
    val lineNumber: Int,
    val date: String? = null,
)
