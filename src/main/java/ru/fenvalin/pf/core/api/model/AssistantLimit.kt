/*
 * Serializable assistant quota snapshot: remaining count, daily maximum, and reset moment, with
 * resetsAt encoded via OffsetDateTimeSerializer.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

@Serializable
public data class AssistantLimit(
    val remaining: Int,
    val dailyMax: Int,
    @Serializable(with = OffsetDateTimeSerializer::class) val resetsAt: OffsetDateTime,
)
