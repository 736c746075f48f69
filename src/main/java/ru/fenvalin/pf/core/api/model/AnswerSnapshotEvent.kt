package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Состояние ответа целиком: первое событие потока, открытого заново. */
@Serializable
data class AnswerSnapshotEvent(
    val status: AnswerStatus,
    @Serializable(with = BlockList::class)
    val blocks: List<Block> = emptyList(),
    val chips: List<Chip> = emptyList(),
    val source: AnswerSource? = null,
    val currency: String? = null,
)
