package ru.fenvalin.pf.feature.statements.impl.ui

import java.time.LocalDate

/**
 * Стабильные теги для UI-автотестов экрана «Период выгрузки»: границы
 * «С»/«По» и дни, помеченные [DownloadPeriodTags.day] с параметризованной
 * датой.
 */
object DownloadPeriodTags {
    /** Значение левой границы «С» в шаге «Период выгрузки». */
    const val FROM = "statements.download_period.from"

    /** Значение правой границы «По» в шаге «Период выгрузки». */
    const val TO = "statements.download_period.to"

    /** День [date] в экране «Период выгрузки». */
    fun day(date: LocalDate): String = "statements.download_period.day.$date"
}
