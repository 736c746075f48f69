/*
 * Encodes a chat message's author as its lowercase code. Any other code, or a non-string JSON
 * value, decodes to UNKNOWN.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Автор сообщения чата. */
@Serializable(with = MessageRole.Serializer::class)
enum class MessageRole(override val code: String) : ApiCode {
    USER("user"),
    ASSISTANT("assistant"),
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<MessageRole>("MessageRole", entries, UNKNOWN)
}
