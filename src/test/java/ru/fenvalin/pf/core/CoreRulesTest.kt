/*
 * Unit tests of core rules: error mapping, the retry gate, server deadlines, the service gate, and
 * Russian formatting of money, dates, plurals and screen slugs. Time-based classes read an
 * ElapsedClock that returns the elapsed field, so a test moves time by assigning to that field
 * instead of sleeping.
 */
package ru.fenvalin.pf.core

import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorResponseInfo
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.error.toAppError
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ResponseTiming
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.ServerDeadline
import ru.fenvalin.pf.core.common.time.SourceTimeZone
import ru.fenvalin.pf.core.common.time.countWithNoun
import ru.fenvalin.pf.core.common.time.pluralize
import ru.fenvalin.pf.core.tracking.crashCode
import ru.fenvalin.pf.core.tracking.screenSlug

class CoreRulesTest {
    /**
     * Starts at 1 000 ms, so a deadline anchored at 1 000 has used none of its time; a value below
     * the anchor looks like a reset clock.
     */
    private var elapsed = 1_000L
    private val clock = ElapsedClock { elapsed }

    @Test
    fun errorsMapToKindsAndCodes() {
        // An IOException maps to Offline marked as a connection failure, and an
        // IllegalStateException maps to Unknown. An Api error's code becomes a lower-case crash
        // code, and a Server error is named by its status.
        val offline = IOException("reset").toAppError()
        assertTrue(offline is AppError.Offline && offline.presentation.connectionFailure)
        assertTrue(IllegalStateException().toAppError() is AppError.Unknown)
        val api = AppError.Api("CONSENT_REQUIRED", 403, response = ErrorResponseInfo("CONSENT_REQUIRED", 403, requestRetryable = false))
        assertEquals("consent_required", api.crashCode().value)
        assertEquals(false, api.requestRetryable)
        assertEquals("server_502", AppError.Server(502).crashCode().value)
        // The unsupported zone id surfaces as an Api error whose raw code is
        // LOCAL_TIME_ZONE_UNSUPPORTED.
        val zone = runCatching { SourceTimeZone.require("Area/Future_City") }.exceptionOrNull() as AppError.Api
        assertEquals("LOCAL_TIME_ZONE_UNSUPPORTED", zone.rawCode)
    }

    @Test
    fun retryGateWaitsForTheServerDelayAndKeepsRefusals() {
        val gate = RequestRetryGate(clock)
        // A 3 s retry-after holds the gate for 3 000 ms on the clock; after moving the clock 3 000
        // ms the gate is ready.
        gate.record(AppError.RateLimited(retryAfterSeconds = 3))
        assertFalse(gate.isReady())
        assertEquals(3_000L, gate.remainingMillis())
        elapsed += 3_000
        assertTrue(gate.isReady())
        // A refusal with requestRetryable false marks the request as explicitly forbidden until
        // clearOriginalRefusal drops it, and the gate is then ready again.
        gate.record(AppError.Api("RETRY_NOT_ALLOWED", 409, response = ErrorResponseInfo("RETRY_NOT_ALLOWED", 409, requestRetryable = false)))
        assertTrue(gate.isExplicitlyForbidden())
        gate.clearOriginalRefusal()
        assertTrue(gate.isReady())
    }

    @Test
    fun deadlinesCountOnTheElapsedClock() {
        // Remaining time is anchor + ttl − now: 1 000 + 500 − 1 000 = 500. At 2 000 it is clamped
        // to 0, and at 10, below the anchor, it is null.
        val deadline = ServerDeadline(anchor = 1_000L, ttlMillis = 500L)
        assertEquals(500L, deadline.remainingMillis(clock))
        elapsed = 2_000
        assertEquals(0L, deadline.remainingMillis(clock))
        elapsed = 10
        assertNull(deadline.remainingMillis(clock))
        val served = Instant.parse("2026-03-01T10:00:00Z")
        // The 60 s between the server date and the target run from the receipt time of 10: 10 + 60
        // 000 − 10 = 60 000 with the clock still at 10.
        val timing = ResponseTiming(serverDate = served, receivedElapsedMillis = 10)
        assertEquals(60_000L, timing.deadline(target = served.plusSeconds(60))?.remainingMillis(clock))
    }

    @Test
    fun serviceGateShowsUpdateBeforeMaintenanceAndCountsReopening() {
        val gate = ServiceGate(clock)
        // These arguments give the maintenance state a deadline 15 000 ms away on the clock.
        gate.maintenance(null, 5, OffsetDateTime.now())
        val maintenance = gate.state.value as ServiceGate.State.Maintenance
        assertEquals(15_000L, maintenance.deadline?.remainingMillis(clock))
        // An update required by config replaces maintenance with fromServer false;
        // configAllowsVersion and then reopen return the gate to Open and raise reopened to 1.
        gate.updateRequiredByConfig()
        assertEquals(ServiceGate.State.UpdateRequired(fromServer = false), gate.state.value)
        gate.configAllowsVersion()
        gate.reopen()
        assertEquals(ServiceGate.State.Open, gate.state.value)
        assertEquals(1, gate.reopened.value)
    }

    @Test
    fun moneyIsWrittenTheRussianWay() {
        // Amounts are in hundredths: −314 805 prints as 3 148,05 with a minus sign and no-break
        // spaces around the groups and before ₽. Whole rubles from ofRubles drop the decimals,
        // Sign.ALWAYS adds a plus, and USD puts $ after the number.
        assertEquals("\u22123\u00A0148,05\u00A0₽", Money(-314_805).format())
        assertEquals("+1\u00A0000\u00A0₽", Money.ofRubles(1_000).format(Money.RUB, Money.Sign.ALWAYS))
        assertEquals("12,50\u00A0$", Money(1_250).format("USD"))
    }

    @Test
    fun datesAndPluralsAreWrittenInRussian() {
        assertEquals(listOf("минута", "минуты", "минут", "минут", "минута"),
            listOf(1, 3, 11, 25, 101).map { pluralize(it, "минута", "минуты", "минут") })
        assertEquals("22 месяца", countWithNoun(22, "месяц", "месяца", "месяцев"))
        val march1 = LocalDate.of(2026, 3, 1)
        // A range within one month names the month once, while a range across years gives each end
        // its own year.
        assertEquals("1–15 марта 2026", RussianDates.dayRange(march1, LocalDate.of(2026, 3, 15), withYear = true))
        assertEquals("28 декабря 2025 – 3 января 2026", RussianDates.dayRange(LocalDate.of(2025, 12, 28), LocalDate.of(2026, 1, 3)))
        assertEquals("1 марта 2026", RussianDates.day(march1, 2025))
        assertEquals("декабрь 2025 – февраль 2026", RussianDates.monthRange(YearMonth.of(2025, 12), YearMonth.of(2026, 2)))
        // The range's end is exclusive, so midnight of 1 April gives 31 March as the last day.
        val march = DateRange(march1.atStartOfDay().atOffset(ZoneOffset.UTC), LocalDate.of(2026, 4, 1).atStartOfDay().atOffset(ZoneOffset.UTC))
        assertEquals(LocalDate.of(2026, 3, 31), RussianDates.lastDayOf(march))
    }

    @Test
    fun screenSlugComesFromRouteClassNames() {
        // The slug joins the feature's package name with the lower-cased route class name and
        // drops the path after / and the query after ?; a null route gives no slug.
        assertEquals("operations.detail", screenSlug("ru.fenvalin.pf.feature.operations.api.OperationsRoutes.Detail/{id}")?.value)
        assertEquals("auth.phone", screenSlug("ru.fenvalin.pf.feature.auth.api.AuthRoutes.Phone?reason={reason}")?.value)
        assertNull(screenSlug(null))
    }
}
