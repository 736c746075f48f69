/*
 * Checks pure statement rules with fixed inputs. Download days must be strict ISO dates, and a
 * download period must run in order and end no later than today. An import response must cover
 * exactly the requested days in the reported zone, or it is treated as a server error. Import
 * results are shifted into their source zone before their texts are built.
 */
package ru.fenvalin.pf.feature.statements

import java.time.LocalDate
import java.time.OffsetDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.api.model.ImportCoverage
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.feature.statements.impl.domain.DownloadPeriod
import ru.fenvalin.pf.feature.statements.impl.domain.ResultTexts
import ru.fenvalin.pf.feature.statements.impl.domain.inSourceZone
import ru.fenvalin.pf.feature.statements.impl.ui.parseDownloadDay

class StatementsDomainTest {
    private val today = LocalDate.of(2026, 3, 10)

    @Test
    fun downloadDatesAreIsoAndOrderedUpToToday() {
        // Only four-digit years with two-digit month and day parse; a one-digit month, a sign and
        // year zero give null.
        assertEquals(LocalDate.of(2026, 1, 5), parseDownloadDay("2026-01-05"))
        assertNull(parseDownloadDay("2026-1-05"))
        assertNull(parseDownloadDay("+2026-01-05"))
        assertNull(parseDownloadDay("0000-01-05"))
        // A period is valid when the start is not after the end and the end is not after today.
        assertTrue(DownloadPeriod(LocalDate.of(2026, 1, 1), today).valid(today))
        assertFalse(DownloadPeriod(LocalDate.of(2026, 2, 1), LocalDate.of(2026, 1, 1)).valid(today))
        assertFalse(DownloadPeriod(LocalDate.of(2026, 1, 1), today.plusDays(1)).valid(today))
    }

    @Test
    fun responsePeriodMustMatchTheRequestInTheSourceZone() {
        // The response must span Moscow midnight before the first day to midnight after the last.
        // At +03:00 those instants are 21:00 UTC the day before each.
        val period = DownloadPeriod(LocalDate.of(2025, 1, 1), LocalDate.of(2025, 12, 31))
        fun config(to: String) = ImportConfig(
            DateRange(OffsetDateTime.parse("2024-12-31T21:00Z"), OffsetDateTime.parse(to)),
            timeZone = "Europe/Moscow",
        )
        assertEquals("Europe/Moscow", period.validateResponse(config("2025-12-31T21:00Z")).id)
        // An end three hours past that midnight is a mismatch, reported as a server error with
        // status 500.
        val mismatch = runCatching { period.validateResponse(config("2026-01-01T00:00Z")) }.exceptionOrNull()
        assertTrue(mismatch is AppError.Server && mismatch.httpStatus == 500)
    }

    @Test
    fun resultTextsAndZone() {
        val r = ImportResult(
            operationCount = 12, newCount = 10, duplicateCount = 2, unreadCount = 3,
            firstOperationAt = OffsetDateTime.parse("2026-01-31T22:30Z"),
            lastOperationAt = OffsetDateTime.parse("2026-02-27T10:00Z"),
            isFirstImport = true, accounts = emptyList(), categorizedCount = 9, ownTransferCount = 0,
            uncategorizedCount = 1, coverage = ImportCoverage(), notices = emptyList(), timeZone = "Europe/Moscow",
        )
        val shown = r.inSourceZone()
        // 22:30 UTC becomes 01:30 the next day at +03:00, so the subtitle range starts on the
        // first.
        assertEquals(OffsetDateTime.parse("2026-02-01T01:30+03:00"), shown.firstOperationAt)
        assertEquals("Добавили 10 новых операций", ResultTexts.title(shown))
        assertEquals("В файле 12 операций за 1–27 февраля 2026", ResultTexts.subtitle(shown))
        assertEquals("3 строки не прочитали — их нет в суммах.", ResultTexts.unread(shown))
        // With no own transfers and no accounts there is no text for either.
        assertNull(ResultTexts.ownTransfers(shown))
        assertNull(ResultTexts.accounts(shown.accounts))
        // An unknown zone id fails with the API code LOCAL_TIME_ZONE_UNSUPPORTED.
        val noZone = runCatching { r.copy(timeZone = "Mars/Base").inSourceZone() }.exceptionOrNull()
        assertEquals("LOCAL_TIME_ZONE_UNSUPPORTED", (noZone as AppError.Api).code)
    }
}
