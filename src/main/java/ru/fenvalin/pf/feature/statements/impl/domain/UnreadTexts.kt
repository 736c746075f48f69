/*
 * Builds notice texts for file rows that could not be read and were left out of the totals.
 */
package ru.fenvalin.pf.feature.statements.impl.domain

import java.time.LocalDate
import ru.fenvalin.pf.core.common.time.RussianDates

object UnreadTexts {
    /** Вступление: про файл, если он один; иначе без имени файла. */
    fun intro(fileNames: List<String>, othersLoaded: Boolean = true): String {
        // With several files or none, no single file can be named, so the name is omitted.
        val subject = if (fileNames.size == 1) {
            "В файле ${fileNames[0]} эти строки не прочитали — их нет в суммах."
        } else {
            "Эти строки не прочитали — их нет в суммах."
        }
        return if (othersLoaded) "$subject Остальные операции загружены." else subject
    }

    fun line(number: Int, date: LocalDate?): String =
        "Строка $number · ${date?.let { RussianDates.day(it) } ?: "дата не прочитана"}"
}
