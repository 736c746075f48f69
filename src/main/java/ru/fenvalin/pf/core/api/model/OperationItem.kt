package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/** Строка ленты операций. [amount] — модуль суммы; знак задаёт [kind]. */
@Serializable
data class OperationItem(
    val id: String,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val occurredAt: OffsetDateTime,
    val kind: OperationKind,
    val status: OperationStatus = OperationStatus.POSTED,
    val amount: Money,
    val currency: String = "RUB",
    val title: String,
    val categoryName: String,
    val categoryIcon: String,
    val note: String? = null,
    val fromAccount: Account? = null,
    val toAccount: Account? = null,
)
