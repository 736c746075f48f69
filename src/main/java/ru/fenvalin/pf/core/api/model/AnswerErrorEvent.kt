package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.UserMessage

/**
 * Ошибка ответа AI, пришедшая в теле ответа вместе с кодом и остатком лимита.
 *
 * `code` — типизированный [AnswerErrorCode]; исходная строка кода из JSON хранится в [rawCode].
 * `userMessage`/`severity` задают вид ошибки ([presentation]); `text` — необязательный текст,
 * пришедший вместе с ошибкой.
 */
@Serializable(with = AnswerErrorEventSerializer::class)
data class AnswerErrorEvent(
    val code: AnswerErrorCode,
    val message: String,
    /**
     * Остаток лимита запросов.
     */
    val remainingLimit: Int,
    val text: String? = null,
    /**
     * Можно ли повторить запрос; `null`, если сервер этого не указал.
     */
    val retryable: Boolean? = null,
    /**
     * Сообщение для пользователя; по умолчанию отсутствует ([UserMessage.Absent]).
     */
    val userMessage: UserMessage = UserMessage.Absent,
    /**
     * Серьёзность ошибки; по умолчанию `ERROR`.
     */
    val severity: ErrorSeverity = ErrorSeverity.ERROR,
    /**
     * Сырой код из JSON. По умолчанию совпадает с именем [code]; может отличаться, если
     * строка кода в JSON не совпадает с распознанным [code].
     */
    val rawCode: String = code.code,
) {
    /**
     * Вид ошибки из [userMessage] и [severity].
     */
    val presentation: ErrorPresentation
        get() = ErrorPresentation(userMessage, severity)
}
