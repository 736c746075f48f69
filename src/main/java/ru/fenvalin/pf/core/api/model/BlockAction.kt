package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.common.time.PeriodKey

/**
 * Действие блока.
 *
 * @param period период действия; в вывод попадает только если задан.
 * @param date ключ периода ([PeriodKey]); в вывод попадает только если задан.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class BlockAction(
    val type: ActionType,
    val filter: OperationsFilter? = null,
    val paymentId: String? = null,
    /** Заголовок/подпись действия. */
    val label: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val period: PeriodTypeCode? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val date: PeriodKey? = null,
)
