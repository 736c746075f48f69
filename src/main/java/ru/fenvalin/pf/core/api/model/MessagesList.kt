package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Страница сообщений и признак того, что есть более старые.
 */
@Serializable
public data class MessagesList(
    val messages: List<@Serializable(with = MessageSerializer::class) Message>,
    val hasOlder: Boolean,
)
