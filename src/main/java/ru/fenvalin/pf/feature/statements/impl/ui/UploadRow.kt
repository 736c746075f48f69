package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.api.model.UploadStatus
import ru.fenvalin.pf.core.common.time.countWithNoun
import ru.fenvalin.pf.core.designsystem.components.PfIconButton
import ru.fenvalin.pf.core.designsystem.components.PfListRow
import ru.fenvalin.pf.feature.statements.impl.domain.uploadPeriodLabel

/** Строка загрузки: файл, период, число операций, статус и кнопка удаления. */
@Composable
internal fun UploadRow(upload: Upload, withDivider: Boolean, onDelete: () -> Unit, onClick: () -> Unit) {
    val description = listOfNotNull(
        uploadPeriodLabel(upload),
        if (upload.status == UploadStatus.PROCESSING) "Обрабатывается"
        else countWithNoun(upload.operationCount, "операция", "операции", "операций"),
        upload.unreadCount.takeIf { it > 0 }?.let { countWithNoun(it, "строку", "строки", "строк") + " не прочитали" },
    ).joinToString(" · ")
    PfListRow(
        title = upload.fileName,
        modifier = Modifier.testTag("statements.history.upload.${upload.uploadId}"),
        icon = "file-text",
        description = description,
        onClick = onClick,
        chevron = false,
        divider = withDivider,
        trailing = {
            PfIconButton(
                "trash",
                "Удалить загрузку",
                onDelete,
                Modifier.testTag("statements.history.delete.${upload.uploadId}"),
            )
        },
    )
}
