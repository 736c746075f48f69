/*
 * Models an API error payload as a serializable value: a code and message, optional details, three
 * optional timestamps, and display hints (user message, severity, retryable flag). The hints are
 * omitted from the encoded output when they equal their defaults, and they can be read together
 * through a derived presentation.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorSeverity
import ru.fenvalin.pf.core.common.error.OptionalBooleanSerializer
import ru.fenvalin.pf.core.common.error.UserMessage
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * The opt-in is required because EncodeDefault is experimental API. With Mode.NEVER, a missing
 * userMessage or retryable, or an ERROR severity, produces no key.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ApiError(
    val code: String,
    val message: String,
    val details: List<ApiErrorDetail>? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val retryAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val resetsAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val until: OffsetDateTime? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @Serializable(with = UserMessage.Serializer::class)
    val userMessage: UserMessage = UserMessage.Absent,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @Serializable(with = ErrorSeverity.Serializer::class)
    val severity: ErrorSeverity = ErrorSeverity.ERROR,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @Serializable(with = OptionalBooleanSerializer::class)
    val retryable: Boolean? = null,
) {
    /**
     * This is computed on each read and has no backing field, so it is neither serialized nor part
     * of the data class's equals or copy.
     */
    val presentation: ErrorPresentation
        get() = ErrorPresentation(userMessage = userMessage, severity = severity)
}
