package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.AnalyticsFeature

/**
 * Русские пользовательские тексты, подставляемые в сгенерированные ответы.
 */
object ServerTexts {
    const val EMPTY_STATEMENT = "В выписке нет операций"
    const val NO_EXPENSES = "В выписке нет расходов — возможно, выгружен не тот счёт"

    /** "N полных месяцев" for the "полный" kind, otherwise "N месяцев <kind>". */
    fun months(n: Int, kind: String): String {
        val noun = plural(n, "месяц", "месяца", "месяцев")
        return if (kind == "полный") {
            // The adjective shares one form for few and many: "1 полный месяц", "3 полных месяца",
            // "5 полных месяцев".
            val adj = plural(n, "полный", "полных", "полных")
            "$n $adj $noun"
        } else "$n $noun $kind"
    }

    /** User-facing proper name of an analytics feature. */
    fun featureName(f: AnalyticsFeature): String = when (f) {
        AnalyticsFeature.UNKNOWN -> "Аналитика"
        AnalyticsFeature.COMPARISON -> "Сравнение с прошлым месяцем"
        AnalyticsFeature.MONTHLY_CHART -> "Графики по месяцам"
        AnalyticsFeature.TYPICAL -> "Обычные расходы за месяц"
        AnalyticsFeature.REGULAR_PAYMENTS -> "Регулярные платежи"
        AnalyticsFeature.NOTABLE_SPENDING -> "Заметные траты"
        AnalyticsFeature.SMALL_FREQUENT -> "Мелкие частые траты"
        AnalyticsFeature.YEAR_FORECAST -> "Прогноз на год"
    }

    /** What is blocking a not-yet-unlocked feature. */
    fun lockedFeature(f: AnalyticsFeature, requiredFull: Int?, requiredWithData: Int?,
                      full: Int, withData: Int): String {
        val what = featureName(f)
        return when {
            // When both requirements are set, only the full-month one is reported.
            requiredFull != null ->
                "$what — нужно ${months(requiredFull, "полный")}, есть $full"
            requiredWithData != null ->
                "$what — нужно ${months(requiredWithData, "с данными")}, есть $withData"
            else -> what
        }
    }

    /** Picks the Russian plural form (one / few / many) for [n]. */
    private fun plural(n: Int, one: String, few: String, many: String): String {
        // Examples: 1 and 21 take "one", 2–4 and 22 take "few", 11–14 and 5–20 take "many".
        val mod10 = n % 10; val mod100 = n % 100
        return when {
            mod10 == 1 && mod100 != 11 -> one
            // Excludes 12–14, whose last digit is 2–4 but which take the "many" form.
            mod10 in 2..4 && (mod100 < 12 || mod100 >= 15) -> few
            else -> many
        }
    }
}
