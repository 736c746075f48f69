package ru.fenvalin.pf.feature.statements.impl.domain

import java.time.LocalDate
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.api.model.UploadStatus
import ru.fenvalin.pf.core.common.time.RussianDates

/**
 * Период выгрузки для карточки. null, если загрузка ещё в статусе PROCESSING,
 * если какой-то из дат нет или если дата не читается.
 */
fun uploadPeriodLabel(upload: Upload): String? {
    if (upload.status == UploadStatus.PROCESSING) return null
    val from = upload.periodFrom ?: return null
    val to = upload.periodTo ?: return null
    // Dates must be ISO yyyy-MM-dd. A parse failure or any exception from dayRange gives null, so
    // the card shows no period.
    return runCatching { RussianDates.dayRange(LocalDate.parse(from), LocalDate.parse(to), withYear = false) }
        .getOrNull()
}
