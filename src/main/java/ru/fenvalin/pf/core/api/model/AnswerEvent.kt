package ru.fenvalin.pf.core.api.model

/** Раскодированное событие потока ответа ассистента; [event] — данные события. */
sealed interface AnswerEvent {
    data class Snapshot(val event: AnswerSnapshotEvent) : AnswerEvent
    data class Chunk(val event: AnswerChunkEvent) : AnswerEvent
    data class BlockAdded(val event: AnswerBlockEvent) : AnswerEvent
    data class Source(val event: AnswerSource) : AnswerEvent
    data class ChipAdded(val event: Chip) : AnswerEvent
    data class Done(val event: AnswerDoneEvent) : AnswerEvent
    data class Error(val event: AnswerErrorEvent) : AnswerEvent
    /** An event type this client does not know; it changes nothing. */
    data class Unknown(val type: String) : AnswerEvent
}
