package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/**
 * Карточка операции: сумма, категория (выбрана ли она вручную — [isCategoryManual]), счета и
 * поля из выписки ([description], [bankCategory], [mcc], [postedAt]).
 */
@Serializable
data class OperationDetails(
    val id: String,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val occurredAt: OffsetDateTime,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val postedAt: OffsetDateTime? = null,
    val kind: OperationKind,
    val status: OperationStatus = OperationStatus.POSTED,
    val amount: Money,
    val currency: String = "RUB",
    val title: String = "",
    val categoryId: String,
    val categoryName: String,
    val categoryIcon: String,
    val isCategoryManual: Boolean = false,
    val noteDetails: String? = null,
    val description: String? = null,
    val bankCategory: String? = null,
    val mcc: String? = null,
    val account: Account? = null,
    val fromAccount: Account? = null,
    val toAccount: Account? = null,
)
