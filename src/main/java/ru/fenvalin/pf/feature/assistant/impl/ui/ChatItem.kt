/*
 * Models one turn of the chat list, either a user question or an assistant answer. Both kinds
 * share an id that the chat screen uses as the list key. An answer carries its rendering data and
 * status, and a failed answer also carries its error presentation and raw code.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import java.time.OffsetDateTime
import ru.fenvalin.pf.core.api.model.AnswerSource
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.Chip
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/** Ход чата: вопрос пользователя или ответ ассистента. */
sealed interface ChatItem {
    /**
     * Must be unique across questions and answers, because LazyColumn keys its rows on it and
     * rejects duplicate keys.
     */
    val id: String

    data class Question(override val id: String, val createdAt: OffsetDateTime, val text: String) : ChatItem

    /** Ответ; у неудачного [text] — текст ошибки, [retryable] — можно ли его повторить. */
    data class Answer(
        override val id: String,
        val createdAt: OffsetDateTime,
        val status: AnswerStatus,
        val blocks: List<Block> = emptyList(),
        val chips: List<Chip> = emptyList(),
        val source: AnswerSource? = null,
        val text: String? = null,
        val retryable: Boolean = false,
        val currency: String? = null,
        val presentation: ErrorPresentation = ErrorPresentation(),
        val rawCode: String? = null,
    ) : ChatItem
}
