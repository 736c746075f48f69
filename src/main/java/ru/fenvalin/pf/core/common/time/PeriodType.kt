package ru.fenvalin.pf.core.common.time

/** The UI-level kind of a period. */
public enum class PeriodType(public val code: String) {
    /** Календарный месяц — `YYYY-MM`. */
    MONTH("month"),

    /** Календарный квартал — `YYYY-Qn`. */
    QUARTER("quarter"),

    /** Календарный год — `YYYY`. */
    YEAR("year"),

    /** Весь период из ответа — `all_time`. */
    ALL_TIME("all_time"),
    ;

    public companion object {
        /**
         * A null or unknown code gives null rather than an exception. Codes are matched exactly,
         * including case.
         */
        public fun fromCode(code: String?): PeriodType? = entries.firstOrNull { it.code == code }
    }
}
