/*
 * Builds the error objects the mock backend returns. MockErrorCatalog maps a string error code to
 * a user-facing message and severity. errorInfo wraps that presentation with the status, retry
 * hints and a timing stamp taken from the backend's clock. The typed builders pass their arguments
 * through errorInfo into the matching AppError subtype. injectedError chooses a builder for each
 * scenario, and for four scenarios it decodes a hand-built JSON body with apiJson, so the
 * presentation comes from wire parsing rather than from the catalog.
 */
package ru.fenvalin.pf.mock

import java.time.OffsetDateTime
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.AnswerErrorCode
import ru.fenvalin.pf.core.api.model.ApiError
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorResponseInfo
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.UserMessage
import ru.fenvalin.pf.core.common.time.ResponseTiming

internal object MockErrorCatalog {
    /**
     * Also serves as the fallback in presentation: a code that matches none of the explicit
     * branches is compared against these enum constant names.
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
     * An unknown code never throws; it falls through to a generic retry-later text. For example,
     * "OFF_TOPIC" has no explicit branch, so its text is found in answerTexts through the enum
     * name, and its severity is WARNING because it is in the warning set.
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
        // Only these five codes get WARNING; every other code, including unknown ones, gets ERROR.
        // The set is rebuilt on every call.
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

/**
 * Every builder below uses this function, and the presentation always comes from the code. A
 * caller that needs a different presentation must copy the result, as injectedError does. The
 * elapsed part of the timing is null when the backend has no elapsedClock.
 */
internal fun MockBackend.errorInfo(
    code: String,
    status: Int,
    details: List<AppError.FieldError> = emptyList(),
    retryAt: OffsetDateTime? = null,
    resetsAt: OffsetDateTime? = null,
    until: OffsetDateTime? = null,
    requestRetryable: Boolean = false,
    retryAfterSeconds: Long? = null,
) = ErrorResponseInfo(
    code, status, details, retryAt, resetsAt, until, MockErrorCatalog.presentation(code), requestRetryable,
    timing = ResponseTiming(now().toInstant(), elapsedClock?.nowMillis()), retryAfterSeconds = retryAfterSeconds,
)

/**
 * Only the first five error fields reach errorInfo, so this response info never carries until,
 * retry-after or a retryable flag. The optional message goes only to AppError.Api.
 */
internal fun MockBackend.apiError(
    code: String,
    httpStatus: Int,
    details: List<AppError.FieldError> = emptyList(),
    retryAt: OffsetDateTime? = null,
    resetsAt: OffsetDateTime? = null,
    message: String? = null,
) = AppError.Api(
    code, httpStatus, details, retryAt, resetsAt, message,
    errorInfo(code, httpStatus, details, retryAt, resetsAt),
)

internal fun MockBackend.unauthorizedError(code: String) =
    AppError.Unauthorized(code, errorInfo(code, 401))

/**
 * retryAt is stored both on the error and in the response info, so the two copies stay equal.
 */
internal fun MockBackend.rateLimitedError(
    retryAt: OffsetDateTime?,
    retryAfterSeconds: Long? = null,
    requestRetryable: Boolean = false,
) =
    AppError.RateLimited(
        retryAt, retryAfterSeconds,
        errorInfo(
            "RATE_LIMITED", 429, retryAt = retryAt,
            requestRetryable = requestRetryable, retryAfterSeconds = retryAfterSeconds,
        ),
    )

/**
 * The response info takes the retry-after value as a Long, while the AppError keeps the Int.
 */
internal fun MockBackend.inProgressError(retryAfterSeconds: Int?) =
    AppError.InProgress(
        retryAfterSeconds,
        errorInfo("REQUEST_IN_PROGRESS", 409, retryAfterSeconds = retryAfterSeconds?.toLong()),
    )

internal fun MockBackend.maintenanceError(until: OffsetDateTime?, retryAfterSeconds: Int?) =
    AppError.Maintenance(until, retryAfterSeconds, errorInfo("MAINTENANCE", 503, until = until, retryAfterSeconds = retryAfterSeconds?.toLong()))

internal fun MockBackend.updateRequiredError() =
    AppError.UpdateRequired(errorInfo("CLIENT_VERSION_UNSUPPORTED", 400))

internal fun MockBackend.injectedError(scenario: MockErrorScenario): AppError = when (scenario) {
    // The retry-after of 3 seconds matches a retryAt of now plus 3 seconds, so both hints agree.
    // requestRetryable stays false.
    MockErrorScenario.RETRY_FORBIDDEN -> rateLimitedError(retryAt = now().plusSeconds(3L), retryAfterSeconds = 3L)
    MockErrorScenario.TERMINAL_FAILURE -> AppError.Server(500, response = errorInfo("INTERNAL_ERROR", 500))
    // This branch differs from TERMINAL_FAILURE only by setting requestRetryable to true in the
    // response info.
    MockErrorScenario.POST_COMMIT_FAILURE -> AppError.Server(
        500,
        response = errorInfo("INTERNAL_ERROR", 500, requestRetryable = true),
    )

    MockErrorScenario.UNKNOWN_CODE, MockErrorScenario.UNKNOWN_SEVERITY,
    MockErrorScenario.INVALID_MESSAGE, MockErrorScenario.LEGACY_RESPONSE,
    -> {
        val code = "FUTURE_OPERATION_FAILURE"
        // LEGACY_RESPONSE yields an empty fragment, so the body holds only code and message, with
        // no user_message or severity. The other three branches change the severity value or set
        // the message to null.
        val canonical = when (scenario) {
            MockErrorScenario.UNKNOWN_CODE -> """"user_message":"Сервис получил новый тип ошибки. Попробуйте позже","severity":"warning""""
            MockErrorScenario.UNKNOWN_SEVERITY -> """"user_message":"Сервис получил новый тип ошибки. Попробуйте позже","severity":"future_level""""
            MockErrorScenario.INVALID_MESSAGE -> """"user_message":null,"severity":"warning""""
            MockErrorScenario.LEGACY_RESPONSE -> ""
            // These scenarios never reach this point, because the outer when already handled them;
            // error() throws IllegalStateException if one does.
            MockErrorScenario.RETRY_FORBIDDEN, MockErrorScenario.TERMINAL_FAILURE,
            MockErrorScenario.POST_COMMIT_FAILURE,
            -> error("handled above")
        }
        // Raw is deliberately poisoned: normal flows must never display it.
        val json = """{"code":"$code","message":"internal diagnostic must not be displayed"${if (canonical.isEmpty()) "" else ",$canonical"}}"""
        // The presentation and retryable flag of the decoded ApiError replace the catalog values
        // in the copy below. The 422 status and the timing still come from errorInfo.
        val wire = apiJson.decodeFromString<ApiError>(json)
        AppError.Api(code, 422, response = errorInfo(code, 422).copy(
            presentation = wire.presentation,
            requestRetryable = wire.retryable,
        ))
    }
}
