package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Блокировка блока: причина, текст и условия открытия.
 */
@Serializable
public data class BlockLock(
    val reason: LockReason,
    val text: String = "",
    /** Сколько нужно для открытия блока. */
    val required: Int? = null,
    /** Сколько уже накоплено. */
    val available: Int? = null,
    /** С какого момента блок станет доступен. */
    @Serializable(with = OffsetDateTimeSerializer::class)
    val availableFrom: OffsetDateTime? = null,
)
