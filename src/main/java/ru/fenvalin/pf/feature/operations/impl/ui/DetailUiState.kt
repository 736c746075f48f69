package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.LocalDate
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** How long the "saved" snackbar stays. */
internal const val SNACKBAR_MS = 3000L

/**
 * One operation and its category picker. [draftCategoryId] is the category chosen in the picker
 * and not saved yet; [notFound] means the operation is gone.
 */
internal data class DetailUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val operation: OperationDetails? = null,
    val notFound: Boolean = false,
    val errorPresentation: ErrorPresentation? = null,
    val retryReady: Boolean = true,
    val picker: Boolean = false,
    val categories: List<Category> = emptyList(),
    val pickerKinds: Set<CategoryKind> = emptySet(),
    val draftCategoryId: String? = null,
    val saving: Boolean = false,
    val pickerError: String? = null,
    val pickerErrorPresentation: ErrorPresentation? = null,
    val snackbar: String? = null,
)

/** The tappable card of the operation: its category, which opens the picker. */
@Composable
internal fun OperationCard(op: OperationDetails, onClick: () -> Unit) {
    Column { DetailContentCategoryRow(op, onClick) }
}

/** The statement's own data about the operation. */
@Composable
internal fun OperationSummary(op: OperationDetails, zone: ZoneId, today: LocalDate) {
    Column(Modifier.padding(horizontal = PfTheme.dimens.space4)) { DetailContentStatementRows(op, zone, today) }
}
