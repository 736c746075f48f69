/*
 * Renders the account-deletion confirmation dialog purely from a DeleteUiState snapshot, holding
 * no state of its own. The state's dialog flag controls visibility, and deleting, retryReady and
 * error are passed straight into PfDialog and its body. Button presses go back to the caller
 * through onDelete and onDismiss.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfDialog
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Диалог удаления аккаунта: подтверждение от руки, при неудаче — показ + повтор. */
@Composable
fun DeleteAccountDialog(
    state: DeleteUiState,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early emits nothing, so the caller hides the dialog by setting dialog to false.
    if (!state.dialog) return
    PfDialog(
        title = "Удалить аккаунт?",
        body = "Удалим аккаунт, выписки вместе с файлами, операции и ваши правки категорий, историю вопросов помощнику. Восстановить их будет нельзя.",
        primaryLabel = "Удалить навсегда",
        onPrimary = onDelete,
        onDismiss = onDismiss,
        primaryLoading = state.deleting,
        loadingLabel = "Удаляем…",
        retryReady = state.retryReady,
    ) {
        Spacer(Modifier.height(PfTheme.dimens.space2))
        Text("Копию данных можно запросить в поддержке до удаления.", style = PfTheme.type.body, color = PfTheme.colors.textMuted)
        // The error block is drawn only when error is non-null, and that message text goes to
        // either renderer below.
        state.error?.let {
            Spacer(Modifier.height(PfTheme.dimens.space3))
            val presentation = state.errorPresentation
            // A structured presentation takes precedence; without one, the raw message falls back
            // to a compact warning notice.
            if (presentation != null) {
                ErrorMessage(presentation, it)
            } else {
                PfNotice(message = it, tone = NoticeTone.WARNING, compact = true)
            }
        }
    }
}
