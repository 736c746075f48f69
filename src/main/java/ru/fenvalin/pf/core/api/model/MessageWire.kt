package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.OptionalBooleanSerializer
import ru.fenvalin.pf.core.common.error.UserMessage
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/** Проводной вид [Message]; значения по умолчанию для вида ошибки не записываются. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
internal data class MessageWire(
    val id: String,
    val role: MessageRole,
    val text: String? = null,
    val status: AnswerStatus? = null,
    val errorCode: AnswerErrorCode? = null,
    val errorText: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val errorUserMessage: UserMessage = UserMessage.Absent,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val errorSeverity: ErrorSeverity = ErrorSeverity.ERROR,
    @Serializable(with = OptionalBooleanSerializer::class) val retryable: Boolean? = null,
    val charged: Boolean? = null,
    @Serializable(with = BlockList::class) val blocks: List<Block>? = null,
    val chips: List<Chip>? = null,
    val source: AnswerSource? = null,
    val currency: String? = null,
    @Serializable(with = OffsetDateTimeSerializer::class) val createdAt: OffsetDateTime,
)
