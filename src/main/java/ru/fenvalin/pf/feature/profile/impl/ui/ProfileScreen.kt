/*
 * Renders the profile screen from two view models: ProfileViewModel supplies the content, and
 * DeleteAccountViewModel supplies the deletion dialog. A confirmation arriving as nonce state
 * opens the dialog once through a keyed effect. Upload and assistant rows depend on the enabled
 * flags. The error banner offers retry only when the readiness flag of the request that failed is
 * true.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.common.time.countWithNoun
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfListRow
import ru.fenvalin.pf.core.designsystem.components.PfSectionTitle
import ru.fenvalin.pf.core.designsystem.components.PfSegmentedControl
import ru.fenvalin.pf.core.designsystem.components.PfSnackbar
import ru.fenvalin.pf.core.designsystem.components.PfTabHeader
import ru.fenvalin.pf.core.designsystem.components.RowTone
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.toggles.Flag

/** Переходы с экрана «Профиль» в другие разделы. */
data class ProfileActions(
    val onHistory: () -> Unit,
    val onUpload: () -> Unit,
    val onChat: () -> Unit,
    val onConsent: () -> Unit,
    val onSecurity: () -> Unit,
    val onConfirm: () -> Unit,
)

/**
 * Профиль: тема, выписки, помощник, безопасность и удаление аккаунта. Удаление открывается после
 * подтверждения кодом: пришедший [confirmedNonce] открывает диалог и гасится [onConfirmedConsumed].
 */
@Composable
fun ProfileScreen(
    actions: ProfileActions,
    confirmedNonce: State<String?>,
    onConfirmedConsumed: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
    deleteViewModel: DeleteAccountViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val delete by deleteViewModel.state.collectAsStateWithLifecycle()
    val nonce by confirmedNonce
    /**
     * Keyed on the nonce: a null value does nothing, and each different non-null value opens the
     * dialog once and reports it as consumed.
     */
    LaunchedEffect(nonce) {
        if (nonce != null) {
            deleteViewModel.open()
            onConfirmedConsumed()
        }
    }
    val d = PfTheme.dimens
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        PfTabHeader("Профиль")
        state.profile?.let {
            // Shows the phone and the registration day, formatted by RussianDates from the local
            // date of createdAt.
            PfListRow(title = it.phone, icon = "user", description = "С нами с ${RussianDates.day(it.createdAt.toLocalDate())}")
        }
        state.error?.let { presentation ->
            val ready = when (state.errorOrigin) {
                ProfileErrorOrigin.PROFILE -> state.profileReady
                ProfileErrorOrigin.STATEMENTS -> state.statementsReady
                ProfileErrorOrigin.LIMIT -> state.limitsReady
                else -> true
            }
            ErrorMessage(
                presentation, "Не получилось обновить профиль", Modifier.padding(d.space4),
                onRetry = if (ready) viewModel::retry else null,
            )
        }
        PfSectionTitle("Тема", Modifier.padding(d.space4))
        // The labels must stay in the same order as Theme.entries, because the selected index
        // comes from indexOf and a tap maps back with Theme.entries[it].
        PfSegmentedControl(
            listOf("Как в системе", "Светлая", "Тёмная"),
            Theme.entries.indexOf(state.theme),
            { viewModel.setTheme(Theme.entries[it]) },
            Modifier.padding(horizontal = d.space4),
        )
        PfSectionTitle("Выписки", Modifier.padding(d.space4))
        // The value stays empty until the statements list has loaded. After that it shows the
        // count with the matching noun form, for example 5 выписок.
        PfListRow(
            title = "История загрузок",
            value = state.statements?.let { countWithNoun(it.uploads.size, "выписка", "выписки", "выписок") },
            onClick = actions.onHistory,
        )
        if (Flag.STATEMENTS_UPLOAD in state.readFlags) PfListRow(title = "Загрузить выписку", onClick = actions.onUpload)
        if (Flag.ASSISTANT in state.readFlags) {
            PfSectionTitle("Помощник", Modifier.padding(d.space4))
            PfListRow(
                title = "Чат с помощником",
                value = state.limit?.let { "Осталось ${it.remaining} из ${it.dailyMax}" },
                onClick = actions.onChat,
            )
            val consent = state.profile?.assistantConsent
            // A missing profile, a missing consent or a consent not granted all lead to the row
            // that asks for consent.
            if (consent?.granted == true) {
                PfListRow(
                    title = "Согласие на передачу данных",
                    description = "Можно отозвать в любой момент",
                    value = if (state.revoking) "Отзываем…" else "Отозвать",
                    onClick = viewModel::revokeConsent,
                )
            } else {
                PfListRow(title = "Дать согласие на передачу данных", onClick = actions.onConsent)
            }
        }
        PfSectionTitle("Безопасность", Modifier.padding(d.space4))
        PfListRow(
            title = "Код и биометрия",
            value = if (state.biometricEnabled) "Биометрия включена" else null,
            onClick = actions.onSecurity,
        )
        // deleteNeedsConfirm chooses the path: either go through code confirmation, which returns
        // through the nonce, or open the dialog directly.
        PfListRow(
            title = "Удалить аккаунт",
            tone = RowTone.DANGER,
            onClick = { if (viewModel.deleteNeedsConfirm()) actions.onConfirm() else deleteViewModel.open() },
        )
        state.snackbar?.let {
            PfSnackbar(it, Modifier.padding(d.space4))
            // Keyed on the message, so snackbarShown runs once per distinct message shown.
            LaunchedEffect(it) { viewModel.snackbarShown() }
        }
    }
    /**
     * The dialog is always composed. What it shows comes from the delete state passed to it.
     */
    DeleteAccountDialog(delete, deleteViewModel::delete, deleteViewModel::dismiss)
}
