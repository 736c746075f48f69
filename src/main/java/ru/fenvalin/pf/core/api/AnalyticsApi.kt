package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsBlockUpdate
import ru.fenvalin.pf.core.api.model.AnalyticsChartPage
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodsList
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError

/**
 * Аналитика: чтение снимков и периодов + одна мутация — обратимый запрет
 * регулярного платежа.
 */
interface AnalyticsApi {
    /**
     * Returns an analytics snapshot. Every filter is optional and defaults to null, so callers
     * pass only what they need. API failures surface as AppError.Api, which is declared so that
     * non-Kotlin callers can catch it.
     */
    @Throws(AppError.Api::class)
    suspend fun getAnalytics(
        period: PeriodTypeCode? = null,
        date: String? = null,
        transferMode: TransferMode? = null,
        supports: String? = null,
        exp: String? = null,
    ): Analytics

    /** Страница помесячной диаграммы по курсору. */
    @Throws(AppError.Api::class)
    suspend fun getMonthlyChartPage(cursor: String): AnalyticsChartPage

    /** Доступные периоды для навигации. */
    @Throws(AppError.Api::class)
    suspend fun listPeriods(period: PeriodTypeCode? = null): AnalyticsPeriodsList

    /** Обратимый запрет регулярного платежа. Возвращает обновлённый блок аналитики. */
    @Throws(AppError.Api::class)
    suspend fun dismissRegularPayment(
        id: String,
        date: String,
        transferMode: TransferMode,
    ): AnalyticsBlockUpdate

    /** Снять запрет регулярного платежа. */
    @Throws(AppError.Api::class)
    suspend fun restoreRegularPayment(id: String)
}
