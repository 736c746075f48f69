/*
 * Maps a server import error code to a reason and advice pair, and any unknown code gets a generic
 * parse-failure message. The file name and size limit only affect the WRONG_FORMAT and
 * FILE_TOO_LARGE texts; MB there is integer division by 2^20, so 15 MB plus one byte still reads
 * as 15.
 */
package ru.fenvalin.pf.feature.statements.impl.domain

import java.util.Locale

object ImportErrorTexts {
    private const val DOWNLOAD_ADVICE =
        "Скачайте выписку на экране загрузки или в кабинете Т-Банка выберите «Скачать в OFX»"

    fun of(code: String, fileName: String, maxFileSizeBytes: Long): ImportErrorText = when (code) {
        "WRONG_FORMAT" -> ImportErrorText(
            reason = run {
                // The text after the last dot counts as an extension only if it is non-blank and
                // at most five characters: "report.xlsx" gives XLSX, while "data.archive" or a
                // name without a dot gives the plain "Это не OFX".
                val ext = fileName.substringAfterLast('.', missingDelimiterValue = "")
                    .takeIf { it.isNotBlank() && it.length <= 5 && it != fileName }
                if (ext != null) "Это файл ${ext.uppercase(Locale.ROOT)}, а нужен OFX" else "Это не OFX"
            },
            advice = DOWNLOAD_ADVICE,
        )
        "CSV_NOT_ACCEPTED" -> ImportErrorText(
            reason = "Это CSV, а нужен OFX",
            advice = DOWNLOAD_ADVICE,
        )
        "WRONG_BANK" -> ImportErrorText(
            reason = "Похоже, это выписка не Т-Банка",
            advice = "Пока поддерживаем только выписки Т-Банка в формате OFX",
        )
        "FILE_TOO_LARGE" -> ImportErrorText(
            reason = "Файл больше ${maxFileSizeBytes / (1 shl 20)} МБ",
            advice = "Скачайте выписку за период покороче — например, по полугоду",
        )
        else -> ImportErrorText(
            reason = "Не получилось разобрать операции в файле",
            advice = "Скачайте выписку заново. Если не поможет — напишите нам, разберёмся",
        )
    }
}
