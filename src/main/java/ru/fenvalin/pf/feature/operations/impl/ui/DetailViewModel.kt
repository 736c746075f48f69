/*
 * Loads one operation using the id and time from the navigation route and lets the user pick a new
 * category for it, exposing everything as one DetailUiState flow. Loads pass through a
 * RequestRetryGate, which records each failure and can refuse the next request until it is ready
 * again. The picker reads its list from CategoriesRepository. After a successful save, the
 * returned operation replaces the shown one and is published to OperationChangesPublisher.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.api.model.ChangeCategoryRequest
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository
import ru.fenvalin.pf.feature.operations.api.OperationChangesPublisher
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes

/**
 * One operation, loaded by its id and time, and the change of its category. A saved change is
 * published, so the feed, search and analytics catch up.
 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val api: OperationsApi,
    private val categories: CategoriesRepository,
    private val operations: OperationChangesPublisher,
    tracker: Tracker,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    private val route = savedState.toRoute<OperationsRoutes.Detail>()
    private val _state = MutableStateFlow(DetailUiState())
    internal val state: StateFlow<DetailUiState> = _state
    private val retryGate = RequestRetryGate(elapsedClock)

    init {
        // Mirrors the gate's readiness into retryReady for as long as the view model lives.
        viewModelScope.launch { retryGate.readiness.collect { ready -> _state.update { it.copy(retryReady = ready) } } }
        load()
    }

    fun load() = fetch(refresh = false)

    fun refresh() = fetch(refresh = true)

    private fun fetch(refresh: Boolean) {
        // A refused load or refresh returns silently and leaves the state untouched.
        if (!retryGate.isReady()) return
        _state.update {
            // The full-screen loading flag is set only for a plain load with nothing shown yet; a
            // refresh, or a reload over a shown operation, keeps the operation visible.
            it.copy(loading = !refresh && it.operation == null, refreshing = refresh, errorPresentation = null)
        }
        viewModelScope.launch {
            try {
                val op = api.getOperation(route.id, route.occurredAt)
                _state.update { it.copy(operation = op, loading = false, refreshing = false, notFound = false) }
            } catch (e: AppError) {
                retryGate.record(e)
                // Only an API error with code NOT_FOUND means the operation is gone: it clears the
                // operation and closes the picker. Any other error keeps the last loaded operation
                // and only adds the error presentation.
                val gone = e is AppError.Api && e.code == "NOT_FOUND"
                _state.update {
                    it.copy(
                        operation = if (gone) null else it.operation,
                        notFound = gone,
                        picker = it.picker && !gone,
                        loading = false,
                        refreshing = false,
                        errorPresentation = e.presentation,
                    )
                }
            }
        }
    }

    /** Opens the picker on the current category, with the kinds that fit the operation. */
    fun openPicker() {
        val op = _state.value.operation ?: return
        // Expense operations offer expense categories, income operations offer income categories,
        // and every other kind offers both.
        val kinds = when (op.kind) {
            OperationKind.EXPENSE -> setOf(CategoryKind.EXPENSE)
            OperationKind.INCOME -> setOf(CategoryKind.INCOME)
            else -> setOf(CategoryKind.EXPENSE, CategoryKind.INCOME)
        }
        // The draft starts at the operation's current category, so saving without a change is
        // stopped by the equality check in save.
        _state.update { it.copy(picker = true, pickerKinds = kinds, draftCategoryId = op.categoryId, pickerError = null, pickerErrorPresentation = null) }
        viewModelScope.launch {
            try {
                // On failure, whatever list is already in state stays there and only the picker
                // error is set.
                val list = categories.categories()
                _state.update { it.copy(categories = list) }
            } catch (e: AppError) {
                _state.update { it.copy(pickerError = "Не получилось загрузить категории", pickerErrorPresentation = e.presentation) }
            }
        }
    }

    fun closePicker() = _state.update { it.copy(picker = false, draftCategoryId = null, pickerError = null, pickerErrorPresentation = null) }

    fun choose(categoryId: String) = _state.update { it.copy(draftCategoryId = categoryId, pickerError = null, pickerErrorPresentation = null) }

    /** Saves the chosen category; the same one as now is no change and isn't sent. */
    fun save() {
        val st = _state.value
        val op = st.operation ?: return
        val draft = st.draftCategoryId ?: return
        if (st.saving || draft == op.categoryId) return
        // saving is set synchronously, before the launch, so a second save call arriving meanwhile
        // returns at the check above.
        _state.update { it.copy(saving = true, pickerError = null, pickerErrorPresentation = null) }
        viewModelScope.launch {
            try {
                // The time sent is the route's occurredAt, the one the screen was opened with.
                val saved = api.changeCategory(op.id, ChangeCategoryRequest(draft, route.occurredAt)).operation
                _state.update {
                    it.copy(operation = saved, saving = false, picker = false, draftCategoryId = null, snackbar = "Категория изменена")
                }
                // Publishing happens only after the state shows the saved operation: the feed gets
                // it as a one-item list, and a bare category-change signal follows.
                operations.updateRecords(listOf(saved))
                operations.notifyCategoryChanged()
            } catch (e: AppError) {
                // On failure the picker stays open with its draft kept, so the user can save
                // again.
                _state.update { it.copy(saving = false, pickerError = "Не получилось сохранить категорию", pickerErrorPresentation = e.presentation) }
            }
        }
    }

    fun consumeSnackbar() = _state.update { it.copy(snackbar = null) }
}
