/*
 * Draws the operation search screen: a query field, a scrolling row of filter chips, an optional
 * warning and a result area, plus whichever bottom sheet is open for period, amount or category.
 * SearchScreen connects SearchViewModel to SearchContent and the sheets. SearchContent picks a
 * failure view, the found list, a spinner or a hint from the current SearchResult. FoundList
 * groups the found items by date and maps each row back to its operation so it can be opened.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.designsystem.components.ConnectionFailureState
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfChip
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfTextField
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat

@Composable
internal fun SearchScreen(
    onBack: () -> Unit,
    onOpenOperation: (OperationItem) -> Unit,
    vm: SearchViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val clock = LocalPfClock.current
    // The key is only the view model, so the same SearchActions instance, holding bound
    // references, is reused across recompositions.
    val actions = remember(vm) {
        SearchActions(vm::openSheet, vm::toggleKind, vm::clearAnalyticsScope, vm::searchAllTime, vm::retry)
    }
    // Dates use the zone returned with a found result, falling back to the clock's zone while
    // nothing is found or a search has failed.
    val zone = (state.result as? SearchResult.Found)?.sourceZone ?: clock.zone
    SearchContent(state, actions, zone, clock.today(), onBack, onOpenOperation, vm::setQuery)
    // At most one sheet is shown, chosen by state.sheet; each sheet closes through closeSheet and
    // applies its choice through its own view-model call.
    when (state.sheet) {
        SearchSheet.PERIOD -> PeriodSheet(state.filter, clock.today(), vm::applyPeriod, vm::searchAllTime, vm::closeSheet)
        SearchSheet.AMOUNT -> AmountSheet(state.filter, vm::applyAmount, vm::closeSheet)
        SearchSheet.CATEGORY -> CategorySheet(state.categories, state.filter.categoryId, vm::applyCategory, vm::closeSheet)
        null -> {}
    }
}

@Composable
@Suppress("LongParameterList")
internal fun SearchContent(
    state: SearchUiState,
    actions: SearchActions,
    zone: ZoneId,
    today: LocalDate,
    onBack: () -> Unit,
    onOpenOperation: (OperationItem) -> Unit,
    onQuery: (String) -> Unit,
) {
    val d = PfTheme.dimens
    Column(Modifier.fillMaxSize().windowInsetsPadding(PfInsets.statusBars).testTag("operations.search")) {
        PfPageHeader("Поиск операций", onBack)
        Column(Modifier.padding(horizontal = d.space5), verticalArrangement = Arrangement.spacedBy(d.space3)) {
            PfTextField(state.filter.searchText.orEmpty(), onQuery, "Название или описание", testTag = "operations.search.query")
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(d.space2)) {
                // The set filters and the offered chips share one horizontally scrolling row.
                SearchFilterChips(state.filter, state, actions)
                OfferedChips(state, actions)
            }
            if (state.selectionDropped) {
                PfNotice("Выборка из аналитики изменилась — ищем без неё", tone = NoticeTone.WARNING, compact = true)
            }
        }
        val result = state.result
        val presentation = state.errorPresentation
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // A failed result wins over refreshing. A found result stays visible while a refresh
            // runs, and the spinner below this when is drawn on top of it.
            when {
                result is SearchResult.Failed && result.connection -> ConnectionFailureState(actions = { ConnectionFailureRetry(actions) })
                // Other failures fall back to a default ErrorPresentation when the state holds
                // none, and hide retry while the gate is not ready or the zone is unsupported.
                result is SearchResult.Failed -> ErrorMessage(
                    presentation ?: ErrorPresentation(),
                    "Не получилось найти операции",
                    Modifier.padding(d.space5),
                    onRetry = actions.retry.takeIf { state.retryReady && !state.sourceZoneUnsupported },
                )
                result is SearchResult.Found -> FoundList(state, result, actions, zone, today, onOpenOperation)
                // Refreshing with no result yet draws nothing here, leaving only the spinner
                // below; the hint appears only when not refreshing.
                state.refreshing -> Unit
                else -> Text(
                    "Введите название или выберите фильтр",
                    Modifier.padding(d.space5),
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.body,
                )
            }
            // The spinner is aligned to the top center, over whatever the area shows.
            if (state.refreshing) CircularProgressIndicator(Modifier.align(Alignment.TopCenter).padding(d.space4), color = PfTheme.colors.text)
        }
    }
}

@Composable
@Suppress("LongParameterList")
private fun FoundList(
    state: SearchUiState,
    result: SearchResult.Found,
    actions: SearchActions,
    zone: ZoneId,
    today: LocalDate,
    onOpenOperation: (OperationItem) -> Unit,
) {
    val d = PfTheme.dimens
    // Grouping is remembered per result, zone and today, so it reruns only when one of them
    // changes.
    val groups = remember(result, zone, today) { OperationFormat.searchGroups(result.items, zone, today) }
    // Group rows are RowModels, so this map turns a tapped row back into its OperationItem; when
    // ids repeat, the last item wins.
    val byId = remember(result) { result.items.associateBy { it.id } }
    // The link to earlier operations needs both the result's flag and a window start in the state.
    val earlier = result.earlier && state.windowFrom != null
    LazyColumn(
        Modifier.fillMaxSize().testTag("operations.search.results"),
        contentPadding = PaddingValues(d.space5, d.space3, d.space5, d.space6),
    ) {
        // A zero total shows the empty state and its retry action in place of the count label; the
        // date groups below are still emitted from the items.
        if (result.totalCount == 0) {
            item {
                PfEmptyState(
                    icon = "search",
                    title = "Ничего не нашлось",
                    description = "Попробуйте изменить запрос или фильтры",
                    actions = { EmptyStateRetry(actions) },
                )
            }
        } else {
            item { SearchCountLabel(result) }
        }
        // Groups are keyed by their label, so labels must be unique within one result.
        itemsIndexed(groups, key = { _, group -> group.first }) { index, (label, rows) ->
            SearchGroupItem(index, d, label, rows, byId, onOpenOperation)
        }
        if (earlier) item { SearchActionsItem(d, result, actions, zone) }
    }
}

/** Chips for the filters not yet set, so each sheet can be opened from the start. */
@Composable
private fun OfferedChips(state: SearchUiState, actions: SearchActions) {
    val f = state.filter
    // Each chip is offered only while its filter is unset and its entry in state.chips is false;
    // the period chip also hides while searching all time.
    if (f.from == null && f.to == null && !state.allTime && !state.chips.period) {
        PfChip("Период", { actions.openSheet(SearchSheet.PERIOD) }, Modifier.testTag("operations.search.add.period"), dropdown = true)
    }
    if (f.categoryId == null && !state.chips.category) {
        PfChip("Категория", { actions.openSheet(SearchSheet.CATEGORY) }, Modifier.testTag("operations.search.add.category"), dropdown = true)
    }
    if (f.amountFrom == null && f.amountTo == null && !state.chips.amount) {
        PfChip("Сумма", { actions.openSheet(SearchSheet.AMOUNT) }, Modifier.testTag("operations.search.add.amount"), dropdown = true)
    }
    // The kind chip is offered while the kind is null or not known.
    if (f.kind?.isKnown != true && !state.chips.kind) {
        PfChip("Только расходы", actions.toggleKind, Modifier.testTag("operations.search.add.kind"))
    }
}

/** Rubles of [money] as the amount fields show them, without the currency sign. */
internal fun rublesText(money: Money?): String = money?.format(Money.Sign.NONE, withCurrency = false).orEmpty()
