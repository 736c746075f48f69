/*
 * Builds the download button caption and the instruction under it from an ImportConfig; the
 * instruction calls label, so both always show the same caption.
 */
package ru.fenvalin.pf.feature.statements.impl.domain

import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.common.time.RussianDates

object DownloadTexts {
    /** Надпись кнопки: «новые данные», если операции уже загружены. */
    fun label(config: ImportConfig): String = if ((config.loaded?.operationCount ?: 0) > 0) {
        "Скачать новые данные"
    } else {
        "Скачать за год"
    }

    fun instruction(config: ImportConfig): String {
        val start = config.suggestedPeriod.from.toLocalDate()
        val end = RussianDates.lastDayOf(config.suggestedPeriod)
        // If the computed last day falls before the period start, the dates are left out of the
        // text instead of showing a reversed range.
        if (end.isBefore(start)) {
            return "Нажмите «${label(config)}» — файл сохранится в «Загрузки»"
        }
        val period = RussianDates.dayRange(start, end, withYear = true)
        return "Нажмите «${label(config)}» — файл за $period сохранится в «Загрузки»"
    }
}
