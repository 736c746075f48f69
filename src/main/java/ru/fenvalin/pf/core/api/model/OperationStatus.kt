package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Статус операции: проведена банком или ещё в холде. */
@Serializable(with = OperationStatus.Serializer::class)
enum class OperationStatus(override val code: String) : ApiCode {
    POSTED("posted"),
    PENDING("pending"),
    UNKNOWN("?"),
    ;

    object Serializer : OpenEnumSerializer<OperationStatus>("OperationStatus", entries, UNKNOWN)
}
