package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Статус ответа ассистента. Неизвестный статус показывается как ошибка ([effective]). */
@Serializable(with = AnswerStatus.Serializer::class)
enum class AnswerStatus(override val code: String) : ApiCode {
    GENERATING("generating"),
    COMPLETE("complete"),
    FAILED("failed"),
    UNKNOWN("?"),
    ;
    /** UNKNOWN is shown as FAILED. */
    val effective: AnswerStatus get() = if (this == UNKNOWN) FAILED else this

    object Serializer : OpenEnumSerializer<AnswerStatus>("AnswerStatus", entries, UNKNOWN)
}
