package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.OptionalBooleanSerializer
import ru.fenvalin.pf.core.common.error.UserMessage

/**
 * DTO события ошибки ответа.
 * [userMessage] по умолчанию `Absent`; значения по умолчанию для [userMessage] и [severity] не записываются.
 */
@Serializable
internal data class AnswerErrorEventWire(
    val code: AnswerErrorCode,
    val message: String,
    val remainingLimit: Int,
    val text: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val userMessage: UserMessage = UserMessage.Absent,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val severity: ErrorSeverity = ErrorSeverity.ERROR,
    @Serializable(with = OptionalBooleanSerializer::class) val retryable: Boolean? = null,
)
