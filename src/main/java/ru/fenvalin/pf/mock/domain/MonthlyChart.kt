package ru.fenvalin.pf.mock.domain

/** Помесячный ряд точек метрики со статусом, блокировкой и базой расчёта. */
data class MonthlyChart(
    override val status: MetricStatus,
    override val lock: MetricLock? = null,
    override val basis: MetricBasis? = null,
    val points: List<MonthlyPoint>? = null,
) : MetricLike
