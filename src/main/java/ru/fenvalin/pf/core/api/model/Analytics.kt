package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Снимок аналитики за период. Без данных ([hasData] = false) приходят только [hasData] и
 * [calculation]; остальное заполнено, когда данные есть (см. [AnalyticsIntegrity]).
 */
@Serializable
data class Analytics(
    val hasData: Boolean,
    val params: AnalyticsParams? = null,
    val period: AnalyticsPeriodInfo? = null,
    val navigation: AnalyticsNavigation? = null,
    val currency: String = "RUB",
    val state: AnalyticsState? = null,
    val timeZone: String? = null,
    @Serializable(with = BlockList::class)
    val blocks: List<Block> = emptyList(),
    val calculation: AnalyticsCalculation? = null,
)
