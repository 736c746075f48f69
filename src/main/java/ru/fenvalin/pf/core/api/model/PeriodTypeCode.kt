package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Тип периода аналитики; код совпадает с ключом периода для скользящих периодов. */
@Serializable(with = PeriodTypeCode.Serializer::class)
enum class PeriodTypeCode(override val code: String) : ApiCode {
    MONTH("month"),
    QUARTER("quarter"),
    YEAR("year"),
    ALL_TIME("all_time"),
    ROLLING_YEAR("rolling_year"),
    ROLLING_QUARTER("rolling_quarter"),
    UNKNOWN("?"),
    ;
    /** Rolling periods end today and carry no calendar date. */
    val isRolling: Boolean get() = this == ROLLING_YEAR || this == ROLLING_QUARTER

    object Serializer : OpenEnumSerializer<PeriodTypeCode>("PeriodTypeCode", entries, UNKNOWN)
}
