package ru.fenvalin.pf.feature.statements.impl.domain

import java.time.LocalDate
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.SourceTimeZone

/**
 * Период выгрузки. Оба конца включительно: «скачать за 2026 год» =
 * [2026-01-01; 2026-12-31]. Конец периода в ответе сервера исключающий,
 * поэтому `to` сравнивается с полуночью `to + 1 день`.
 */
data class DownloadPeriod(val from: LocalDate, val to: LocalDate) {

    /** Годы в 1..9999 и from ≤ to ≤ today. */
    fun valid(today: LocalDate): Boolean =
        from.year in 1..9999 &&
            to.year in 1..9999 &&
            !from.isAfter(to) &&
            !to.isAfter(today)

    /**
     * Проверка ответа сервера: предложенный период должен совпасть с границами
     * в зоне пользователя (config.timeZone), сравнение через Instant.
     * Несовпадение — AppError.Server(500).
     */
    fun validateResponse(config: ImportConfig): ZoneId {
        val zone = SourceTimeZone.require(config.timeZone)
        val expectedStart = from.atStartOfDay(zone).toOffsetDateTime().toInstant()
        // The end is exclusive. With to = 2026-12-31 at +03:00, expectedEnd is
        // 2027-01-01T00:00+03:00, which is 2026-12-31T21:00Z.
        val expectedEnd = to.plusDays(1).atStartOfDay(zone).toOffsetDateTime().toInstant()
        // Any server range that does not match to the instant, or an empty expected range, is
        // rejected as a server error.
        if (!expectedStart.isBefore(expectedEnd) ||
            config.suggestedPeriod.from.toInstant() != expectedStart ||
            config.suggestedPeriod.to.toInstant() != expectedEnd
        ) {
            throw AppError.Server(500)
        }
        return zone
    }
}
