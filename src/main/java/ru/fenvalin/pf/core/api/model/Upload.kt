/*
 * Holds one upload as a serializable record: its file, status, counts of operations and unread
 * entries, an optional period, and how many unread entries a later upload resolves.
 */
package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Both timestamps use OffsetDateTimeSerializer because kotlinx.serialization has no built-in
 * serializer for OffsetDateTime. When decoding, fields with defaults may be missing and then
 * become null or 0.
 */
@Serializable
public data class Upload(
    val uploadId: String,
    val fileName: String,
    val status: UploadStatus,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val uploadedAt: OffsetDateTime,
    val operationCount: Int,
    val unreadCount: Int,
    val periodFrom: String? = null,
    val periodTo: String? = null,
    val sourceName: String,
    /** Сколько из [unreadCount] разбираются последующей загрузкой. */
    val resolvedUnreadCount: Int = 0,
    /** Когда разобрана последняя пачка; `null` — никто не разбирал. */
    @Serializable(with = OffsetDateTimeSerializer::class)
    val resolvedByUploadedAt: OffsetDateTime? = null,
)
