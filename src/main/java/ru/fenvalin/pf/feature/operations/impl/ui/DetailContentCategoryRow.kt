package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.designsystem.components.PfListRow

/**
 * Кликабельная строка категории: открывает выбор категории. Без пояснения с сервера при ручной
 * категории показывает «Вы выбрали сами».
 */
@Composable
internal fun ColumnScope.DetailContentCategoryRow(
    op: OperationDetails,
    onOpenPicker: () -> Unit,
) {
    // A server note takes priority over the manual hint; the subtitle is empty only when there is
    // no note and the category was not chosen manually.
    PfListRow(
        title = "Категория",
        modifier = Modifier.testTag("operations.detail.category"),
        description = op.noteDetails ?: if (op.isCategoryManual) "Вы выбрали сами" else null,
        value = op.categoryName,
        onClick = onOpenPicker,
    )
}
