/*
 * Renders a primary «Повторить» button as a child of a column, and a click calls actions.retry
 * directly with no extra state or arguments.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton

@Suppress("FunctionNaming")
@Composable
internal fun ColumnScope.ConnectionFailureRetry(
    actions: SearchActions,
) {
    PfButton(
        text = "Повторить",
        onClick = actions.retry,
        variant = ButtonVariant.PRIMARY,
    )
}
