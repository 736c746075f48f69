package ru.fenvalin.pf.core.common.time

import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.serialization.Serializable

/**
 * The single type of a period key — `YYYY`, `YYYY-MM`, `YYYY-Qn`, `all_time`, or one of the
 * coverage-anchored keys [ROLLING_YEAR] / [ROLLING_QUARTER].
 *
 * `@JvmInline value class` erases to the underlying `String` at runtime. Neither the
 * constructor nor the deserializer validates the value; [isValid] checks a raw string.
 *
 * All date arithmetic is pure `java.time`; a directly-unit-testable function.
 */
@Serializable
@JvmInline
public value class PeriodKey(public val value: String) {
    /** True for the coverage-anchored keys, which have no calendar bounds of their own. */
    public fun isRolling(): Boolean =
        this == ROLLING_YEAR || this == ROLLING_QUARTER

    /** True for a calendar key (not [ALL_TIME] nor a rolling key) — the ones with a bound. */
    public fun isCalendar(): Boolean = ANY.matches(value)

    /** UI granularity this key belongs to; a coverage-anchored key has none. */
    public val type: PeriodType
        get() = when {
            // Checked before the calendar test, because `all_time` does not match the calendar
            // pattern and would otherwise throw.
            this == ALL_TIME -> PeriodType.ALL_TIME
            !isCalendar() -> throw IllegalArgumentException("A coverage-anchored period has no calendar type")
            QUARTER.matches(value) -> PeriodType.QUARTER
            // Quarter and month shapes never overlap. A key that matches neither is the bare
            // `YYYY` form, which falls to the else branch.
            MONTH.matches(value) -> PeriodType.MONTH
            else -> PeriodType.YEAR
        }

    /** The calendar year, e.g. the `2025` of `2025-04`. */
    public val year: Int
        get() {
            require(isCalendar()) { "A coverage-anchored period has no calendar year" }
            // Every calendar form starts with the four-digit year.
            return value.substring(0, 4).toInt()
        }

    /** The month (1..12) for a month key, the quarter (1..4) for a quarter key, else null. */
    public val index: Int? get() = when (type) {
        // For `2025-04`, characters 5..6 are `04`, giving 4.
        PeriodType.MONTH -> value.substring(5, 7).toInt()
        // For `2025-Q3`, character 6 is `3`.
        PeriodType.QUARTER -> value.substring(6, 7).toInt()
        else -> null
    }

    /**
     * Inclusive start date of the period. For [PeriodType.ALL_TIME] the bounds are taken from
     * the response, not the key, so this has no meaning there.
     */
    public fun start(): LocalDate = when (type) {
        PeriodType.MONTH -> LocalDate.of(year, index!!, 1)
        // Quarter n starts at month (n - 1) * 3 + 1, so Q3 starts at month 7 (1 July).
        PeriodType.QUARTER -> LocalDate.of(year, (index!! - 1) * 3 + 1, 1)
        PeriodType.YEAR -> LocalDate.of(year, 1, 1)
        // next() and previous() on [ALL_TIME] also end here through start() and endExclusive().
        PeriodType.ALL_TIME -> error("all_time boundaries come from the response")
    }

    /** Exclusive end date of the period. */
    public fun endExclusive(): LocalDate = when (type) {
        // plusMonths rolls the year, so `2025-12` ends at 2026-01-01.
        PeriodType.MONTH -> start().plusMonths(1)
        PeriodType.QUARTER -> start().plusMonths(3)
        PeriodType.YEAR -> start().plusYears(1)
        PeriodType.ALL_TIME -> error("all_time boundaries come from the response")
    }

    /** The half-open `[start, end)` [DateRange] this period covers in [zone]. */
    public fun toRange(zone: ZoneId): DateRange = DateRange(
        start().atStartOfDay(zone).toOffsetDateTime(),
        endExclusive().atStartOfDay(zone).toOffsetDateTime(),
    )

    /** The next-adjacent period, of the same granularity. */
    public fun next(): PeriodKey = of(type, endExclusive())

    /** The previous-adjacent period, of the same granularity. */
    public fun previous(): PeriodKey =
        of(type, start().minusDays(1))

    /**
     * Returns the raw wire key, so string templates and logs show `2025-Q3` and not a wrapper.
     */
    public override fun toString(): String = value

    public companion object {
        /** The one period without a calendar bound; its boundaries come from the response. */
        public val ALL_TIME: PeriodKey = PeriodKey("all_time")

        /** YYYY-MM. */
        private val MONTH = Regex("""^\d{4}-(0[1-9]|1[0-2])$""")

        /** YYYY-Qn. */
        private val QUARTER = Regex("""^\d{4}-Q[1-4]$""")

        /** Any valid calendar period key (YYYY, YYYY-MM, YYYY-Qn). */
        private val ANY = Regex("""^\d{4}(-(0[1-9]|1[0-2])|-Q[1-4])?$""")

        /**
         * Coverage-anchored period keys. They are deliberately NOT calendar-shaped ([ANY] does
         * not match them), so [type], [year] and the date bounds reject them, but [isValid]
         * accepts them.
         */
        public val ROLLING_YEAR: PeriodKey = PeriodKey("rolling_year")
        public val ROLLING_QUARTER: PeriodKey = PeriodKey("rolling_quarter")

        /** True when [value] is any well-formed period key (calendar, all_time or rolling). */
        public fun isValid(value: String): Boolean =
            ANY.matches(value) || value == ALL_TIME.value || value == ROLLING_YEAR.value ||
                value == ROLLING_QUARTER.value

        /** The [PeriodKey] of [type] that contains [date] in its period. */
        public fun of(type: PeriodType, date: LocalDate): PeriodKey = PeriodKey(
            when (type) {
                // Zero-padded, so year 987 becomes `0987` and keeps the four-digit shape the
                // patterns require.
                PeriodType.MONTH -> "%04d-%02d".format(date.year, date.monthValue)
                // Month 7 gives (7 - 1) / 3 + 1 = 3, so 2025-07-15 falls in `2025-Q3`.
                PeriodType.QUARTER -> "%04d-Q%d".format(date.year, (date.monthValue - 1) / 3 + 1)
                PeriodType.YEAR -> "%04d".format(date.year)
                // The date is ignored, since there is only one all-time key.
                PeriodType.ALL_TIME -> ALL_TIME.value
            },
        )

        /** The `YYYY-MM` key for [month]. */
        public fun ofMonth(month: YearMonth): PeriodKey =
            PeriodKey("%04d-%02d".format(month.year, month.monthValue))
    }
}
