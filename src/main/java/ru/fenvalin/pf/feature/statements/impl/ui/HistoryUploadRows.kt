/*
 * Emits one UploadRow per upload in list order and connects each row's delete and click actions to
 * the caller's callbacks.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.Upload

/**
 * For three uploads, rows 0 and 1 get dividers and row 2 does not. A click passes the uploadId,
 * plus false when operationCount is zero.
 */
@Composable
internal fun ColumnScope.HistoryUploadRows(
    list: StatementsList,
    onAskDelete: (Upload) -> Unit,
    onOpenUnread: (String, Boolean) -> Unit,
) {
    // Список загрузок; разделитель есть у всех строк, кроме последней.
    list.uploads.forEachIndexed { index, upload ->
        UploadRow(
            upload = upload,
            withDivider = index < list.uploads.lastIndex,
            onDelete = { onAskDelete(upload) },
            onClick = { onOpenUnread(upload.uploadId, upload.operationCount > 0) },
        )
    }
}
