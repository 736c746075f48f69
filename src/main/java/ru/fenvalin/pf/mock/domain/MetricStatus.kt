package ru.fenvalin.pf.mock.domain

/**
 * Статус метрики в API-контрактном виде.
 * Неизвестный исход трактуется как `locked` (см. [effective]).
 */
enum class MetricStatus(val code: String) {
    READY("ready"), TENTATIVE("tentative"),
    LOCKED("locked"), NONE("none"), UNKNOWN("?");

    /**
     * UNKNOWN maps to LOCKED; every other status is returned unchanged.
     */
    val effective: MetricStatus get() = if (this == UNKNOWN) LOCKED else this
}
