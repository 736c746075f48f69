package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.PfDialog
import ru.fenvalin.pf.core.designsystem.components.PfRefreshContainer
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** История загрузок; «открыть загрузку» ведёт к её нераспознанным строкам. */
@Composable
fun HistoryScreen(
    onBackClick: () -> Unit,
    onAddAnotherLoad: () -> Unit,
    onOpenLoadResult: (String, Boolean) -> Unit,
    vm: HistoryViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    LifecycleResumeEffect(vm) {
        vm.resume()
        PauseOrDisposeEffect(vm)
    }
    PfRefreshContainer(refreshing = state.refreshing, onRefresh = vm::refresh, enabled = !state.loading) {
        HistoryRefreshContent(
            state, PfTheme.dimens, PfTheme.colors, onOpenLoadResult, vm::askDelete, onAddAnotherLoad,
            vm::retry, onBackClick, vm::snackbarShown,
        )
    }
    state.confirmDelete?.let { upload ->
        PfDialog(
            title = "Удалить загрузку?",
            body = "Файл ${upload.fileName} и операции, которых нет в других загрузках, удалятся",
            primaryLabel = "Удалить",
            onPrimary = vm::delete,
            onDismiss = vm::dismissDelete,
            primaryLoading = state.deleting,
            loadingLabel = "Удаляем…",
        )
    }
}
