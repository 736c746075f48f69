package ru.fenvalin.pf.mock

import ru.fenvalin.pf.core.api.model.AnswerErrorCode
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.UserMessage

/**
 * Wire error codes map to user texts here. Unknown codes fall back to a generic text, so no code
 * is ever shown without a message.
 */
internal object MockErrorCatalog {
    /**
     * Codes missing from the `when` in `presentation` are looked up here by exact, case-sensitive
     * enum constant name.
     */
    val answerTexts: Map<AnswerErrorCode, String> = mapOf(
        AnswerErrorCode.MODEL_ERROR to "Не получилось ответить. Вопрос не потрачен",
        AnswerErrorCode.CANNOT_ANSWER to
            "Не получилось ответить — недостаточно данных, переформулируйте вопрос. Вопрос не потрачен",
        AnswerErrorCode.OFF_TOPIC to
            "Вопрос не по теме — помощник отвечает только на вопросы о ваших финансах. " +
                "С другими вопросами помогут универсальные ассистенты: " +
                "Алиса AI, GigaChat, ChatGPT, Claude, DeepSeek",
    )

    /**
     * Only these five codes become WARNING; every other code, including unknown ones, becomes
     * ERROR.
     */
    fun presentation(code: String): ErrorPresentation {
        val text =
            when (code) {
                "CONSENT_REQUIRED" -> "Для продолжения нужно ваше согласие"
                "TOKEN_EXPIRED", "INVALID_TOKEN", "TOKEN_REVOKED" -> "Войдите в аккаунт снова"
                "LIMIT_EXCEEDED" -> "Вопросы на сегодня закончились"
                "RATE_LIMITED" -> "Слишком много запросов. Попробуйте позже"
                "MAINTENANCE" -> "Сервис временно недоступен. Попробуйте позже"
                "CLIENT_VERSION_UNSUPPORTED" -> "Обновите приложение, чтобы продолжить"
                "CONSENT_OUTDATED" -> "Ознакомьтесь с обновлённым согласием"
                "REQUEST_IN_PROGRESS" -> "Запрос ещё выполняется"
                "IDEMPOTENCY_CONFLICT" -> "Не удалось выполнить запрос. Обновите данные"
                "CANCELLED" -> "Загрузка отменена"
                "VALIDATION_ERROR" -> "Проверьте введённые данные"
                "FILE_TOO_LARGE" -> "Размер файла превышает допустимый"
                "WRONG_BANK" -> "Загрузите выписку поддерживаемого банка"
                "WRONG_FORMAT" -> "Загрузите выписку в формате OFX"
                "CSV_NOT_ACCEPTED" -> "Выписки CSV пока не поддерживаются"
                "PROCESSING_FAILED" -> "Не удалось обработать выписку. Попробуйте загрузить её снова"
                "CATEGORY_NOT_ASSIGNABLE" -> "Эту категорию нельзя назначить операции"
                "ANALYTICS_CONTEXT_UNAVAILABLE" ->
                    "Изменение сохранено, но данные для этого периода недоступны. Обновите аналитику"
                "NOT_FOUND" -> "Данные не найдены"
                "TOO_MANY_RESULTS" -> "Уточните условия поиска"
                "SELECTION_NOT_FOUND" -> "Данные изменились. Повторите поиск"
                "RETRY_NOT_ALLOWED" -> "Этот ответ нельзя повторить"
                else -> answerTexts.entries.firstOrNull { it.key.name == code }?.value
                    ?: "Не удалось выполнить запрос. Попробуйте позже"
            }
        // OFF_TOPIC is a WARNING even though its text comes from `answerTexts`, not from the
        // `when`.
        val severity = if (code in setOf(
                "OFF_TOPIC", "LIMIT_EXCEEDED", "RATE_LIMITED", "REQUEST_IN_PROGRESS", "CANCELLED",
            )
        ) {
            ErrorSeverity.WARNING
        } else {
            ErrorSeverity.ERROR
        }
        return ErrorPresentation(UserMessage.from(text), severity)
    }
}
