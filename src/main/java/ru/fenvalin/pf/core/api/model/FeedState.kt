/*
 * Serializable snapshot of a feed's stale flag plus three optional timestamps, each encoded
 * through OffsetDateTimeSerializer.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Only stale is required when decoding; omitted timestamps default to null.
 */
@Serializable
data class FeedState(
    val stale: Boolean,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val lastOperationAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val lastUploadedAt: OffsetDateTime? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dataTo: OffsetDateTime? = null,
)
