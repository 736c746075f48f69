package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Serialization goes through Serializer below instead of the generated enum serializer.
 */
@Serializable(with = AnswerErrorCode.Serializer::class)
enum class AnswerErrorCode(override val code: String) : ApiCode {
    /** Ошибка модели. */
    MODEL_ERROR("MODEL_ERROR"),

    /** Данных недостаточно для содержательного ответа. */
    CANNOT_ANSWER("CANNOT_ANSWER"),

    /** Вопрос не по теме. */
    OFF_TOPIC("OFF_TOPIC"),

    /** Что-то не так на сервере. */
    INTERNAL_ERROR("INTERNAL_ERROR"),

    /** Неизвестный код. */
    UNKNOWN("?");

    /**
     * Gets every entry plus UNKNOWN as the separate fallback value.
     */
    object Serializer : OpenEnumSerializer<AnswerErrorCode>("AnswerErrorCode", entries, UNKNOWN)
}
