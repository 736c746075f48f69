/*
 * Holds serializable metadata for an answer; the time, the transfer mode and each changed-since
 * entry are encoded through custom serializers.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * The two null defaults make dataRange and changedSinceText optional when decoding.
 */
@Serializable
public data class AnswerSource(
    @Serializable(with = OffsetDateTimeSerializer::class) val calculatedAt: OffsetDateTime,
    val dataRange: DateRange? = null,
    @Serializable(with = TransferMode.Serializer::class) val transferMode: TransferMode,
    val changedSince: List<@Serializable(with = ChangedSince.Serializer::class) ChangedSince>,
    val changedSinceText: String? = null,
)
