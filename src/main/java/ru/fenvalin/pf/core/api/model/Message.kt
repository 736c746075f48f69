package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.UserMessage

/**
 * Сообщение чата: вопрос пользователя или ответ ассистента. Поля ошибки заполнены у неудачного
 * ответа; [errorRawCode] — код ошибки строкой, как он пришёл (см. [MessageSerializer]).
 */
data class Message(
    val id: String,
    val role: MessageRole,
    val text: String? = null,
    val status: AnswerStatus? = null,
    val errorCode: AnswerErrorCode? = null,
    val errorText: String? = null,
    val retryable: Boolean? = null,
    val charged: Boolean? = null,
    val blocks: List<Block>? = null,
    val chips: List<Chip>? = null,
    val source: AnswerSource? = null,
    val currency: String? = null,
    val createdAt: OffsetDateTime,
    val errorUserMessage: UserMessage = UserMessage.Absent,
    val errorSeverity: ErrorSeverity = ErrorSeverity.ERROR,
    val errorRawCode: String? = null,
) {
    /** Вид ошибки из [errorUserMessage] и [errorSeverity]. */
    val errorPresentation: ErrorPresentation
        get() = ErrorPresentation(errorUserMessage, errorSeverity)
}
