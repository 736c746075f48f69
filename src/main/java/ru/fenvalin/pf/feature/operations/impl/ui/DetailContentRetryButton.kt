/*
 * Draws the primary «Повторить» button for the detail screen's empty state and passes each tap
 * straight to the caller's onRetry callback.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton

/** Кнопка «Повторить» в пустом состоянии. */
@Composable
internal fun ColumnScope.DetailContentRetryButton(onRetry: () -> Unit) {
    PfButton(
        text = "Повторить",
        onClick = onRetry,
        variant = ButtonVariant.PRIMARY,
    )
}
