/*
 * Shows a primary-style button whose click calls onRetry; as a ColumnScope extension it can only
 * be placed inside a Column.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton

@Composable
private fun ColumnScope.HistoryRetryButton(onRetry: () -> Unit) {
    PfButton(
        text = "Повторить",
        onClick = onRetry,
        variant = ButtonVariant.PRIMARY,
    )
}
