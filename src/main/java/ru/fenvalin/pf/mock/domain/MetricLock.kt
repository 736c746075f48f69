package ru.fenvalin.pf.mock.domain

import java.time.OffsetDateTime

import ru.fenvalin.pf.core.api.model.LockReason

/** Причина блокировки метрики и, если известно, объём данных и момент доступности. */
data class MetricLock(
    val reason: LockReason,
    val required: Int? = null,
    val available: Int? = null,
    val availableFrom: OffsetDateTime? = null,
)
