/*
 * Serializable response whose question is encoded by MessageSerializer, alongside answerId and
 * remainingLimit.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AskResponse(
    @Serializable(with = MessageSerializer::class)
    val question: Message,
    val answerId: String,
    val remainingLimit: Int,
)
