/*
 * Renders a confirmation dialog in a Compose Dialog window unless popups are suppressed. PfDialog
 * builds a PfDialogContent holder from the current theme colors, a fixed "Отмена" cancel label and
 * danger set to false, then invokes it at once to emit a column. The column stacks the title, the
 * description, the caller's slot and two full-width buttons. While busy, both buttons are disabled
 * and confirm shows its loading label, but a dismiss request from the window still calls
 * onDismiss.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.window.Dialog
import ru.fenvalin.pf.core.designsystem.theme.PfColorScheme
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Содержимое [PfDialog]: заголовок, описание, слот, кнопки подтверждения и отмены. */
private class PfDialogContent(
    private val modifier: Modifier,
    private val scheme: PfColorScheme,
    private val title: String,
    private val description: String,
    private val content: @Composable (ColumnScope.() -> Unit),
    private val busy: Boolean,
    private val confirmEnabled: Boolean,
    private val danger: Boolean,
    private val confirmText: String,
    private val onConfirm: () -> Unit,
    private val busyText: String,
    private val cancelText: String,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The background is drawn in the rounded shape before padding, so the padding lies inside
        // the surface; the test tags give tests stable handles.
        Column(
            modifier = modifier.pfTestRoot()
                .testTag("ds.dialog")
                .fillMaxWidth()
                .background(scheme.surface, RoundedCornerShape(PfTheme.dimens.radius2xl))
                .padding(PfTheme.dimens.space5),
            horizontalAlignment = Alignment.Start,
        ) {
            // Title — heading для TalkBack.
            Text(title, style = PfTheme.type.title2, color = scheme.text, modifier = Modifier.semantics { heading() })
            Spacer(Modifier.height(PfTheme.dimens.space2))
            Text(description, style = PfTheme.type.body, color = scheme.textMuted)
            content()
            Spacer(Modifier.height(PfTheme.dimens.space4))
            // For example, busy=false with confirmEnabled=false gives a disabled confirm button
            // without a spinner, while busy=true disables it and shows busyText.
            val primaryEnabled = !busy && confirmEnabled
            // The danger flag switches the variant from PRIMARY to DANGER; PfDialog always passes
            // false.
            PfButton(confirmText, onClick = onConfirm, variant = if (danger) ButtonVariant.DANGER else ButtonVariant.PRIMARY, fullWidth = true, enabled = primaryEnabled, loading = busy, loadingText = busyText, modifier = Modifier.testTag("ds.dialog.confirm"))
            Spacer(Modifier.height(PfTheme.dimens.space2))
            // Cancel is blocked while busy so an action in progress can't be abandoned from this
            // button.
            PfButton(cancelText, onClick = onDismiss, variant = ButtonVariant.GHOST, fullWidth = true, enabled = !busy, modifier = Modifier.testTag("ds.dialog.cancel"))
        }
    }
}

/**
 * Confirmation dialog: [title], [body], the [content] slot, a primary button ([primaryLabel];
 * busy with [loadingLabel] while [primaryLoading], enabled only when [retryReady]) and "Отмена".
 */
@Composable
fun PfDialog(
    title: String,
    body: String,
    primaryLabel: String,
    onPrimary: () -> Unit,
    onDismiss: () -> Unit,
    primaryLoading: Boolean = false,
    loadingLabel: String = primaryLabel,
    retryReady: Boolean = true,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // When LocalSuppressPopups is true nothing is composed, so neither callback can fire.
    if (LocalSuppressPopups.current) return
    Dialog(onDismissRequest = onDismiss) {
        // The arguments are positional in constructor order: primaryLoading becomes busy and
        // retryReady becomes confirmEnabled.
        PfDialogContent(
            Modifier, PfTheme.colors, title, body, content, primaryLoading, retryReady, false,
            primaryLabel, onPrimary, loadingLabel, "Отмена", onDismiss,
        )()
    }
}
