/*
 * Draws the operations feed from FeedViewModel's state: a header with search, then a
 * pull-to-refresh area holding a spinner, a full-screen error, an empty state or the paged list.
 * FeedScreen only wires the view model and the app clock into FeedContent, which picks one of
 * those states in a fixed order. FeedList groups the loaded items by day, adds notices and the
 * latest month's totals, and requests the next page from its last item.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ConnectionFailureState
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfDataRow
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfIconButton
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink
import ru.fenvalin.pf.core.designsystem.components.PfRefreshContainer
import ru.fenvalin.pf.core.designsystem.components.PfTabHeader
import ru.fenvalin.pf.core.designsystem.components.PfTransactionGroup
import ru.fenvalin.pf.core.designsystem.components.ValueTone
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat

@Composable
internal fun FeedScreen(
    onSearch: () -> Unit,
    onOpenOperation: (OperationItem) -> Unit,
    onUpload: () -> Unit,
    vm: FeedViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so the state is read only while the screen is at least
    // started.
    val state by vm.state.collectAsStateWithLifecycle()
    val clock = LocalPfClock.current
    // Dates are grouped in the statement's source zone when the state has one, and otherwise in
    // the clock's zone; today always comes from the clock.
    FeedContent(
        state = state,
        zone = state.sourceZone ?: clock.zone,
        today = clock.today(),
        onSearch = onSearch,
        onOpenOperation = onOpenOperation,
        onUpload = onUpload,
        onRetry = vm::load,
        onRefresh = { vm.refresh() },
        onLoadMore = vm::loadMore,
    )
}

/** The feed: day groups newest first, the latest month's totals and paging at the bottom. */
@Composable
@Suppress("LongParameterList")
internal fun FeedContent(
    state: FeedUiState,
    zone: ZoneId,
    today: LocalDate,
    onSearch: () -> Unit,
    onOpenOperation: (OperationItem) -> Unit,
    onUpload: () -> Unit,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: (Boolean) -> Unit,
) {
    val d = PfTheme.dimens
    Column(Modifier.fillMaxSize().windowInsetsPadding(PfInsets.statusBars).testTag("operations.feed")) {
        Row(Modifier.fillMaxWidth().padding(end = d.space2), verticalAlignment = Alignment.CenterVertically) {
            PfTabHeader("Операции", Modifier.weight(1f))
            PfIconButton("search", "Поиск", onSearch, Modifier.testTag("operations.feed.search"))
        }
        // Pull-to-refresh is disabled during the initial load, so a refresh cannot start under the
        // full-screen spinner.
        PfRefreshContainer(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f),
            enabled = !state.loading,
        ) {
            val presentation = state.errorPresentation
            // Order matters here. Loading wins over any error, and a full-screen error wins over
            // the items; the list appears only when neither holds and there are items.
            when {
                state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = PfTheme.colors.text)
                }
                // A full-screen error without a presentation is shown as a connection failure, and
                // its retry button only reflects listRetryReady.
                state.fullScreenError && presentation == null -> ConnectionFailureState(
                    actions = { PfButton("Повторить", onRetry, retryReady = state.listRetryReady) },
                )
                // With a presentation, the retry action is passed as null, which hides it, while
                // the gate is not ready or the source zone is unsupported.
                state.fullScreenError -> ErrorMessage(
                    presentation!!,
                    "Не получилось загрузить операции",
                    Modifier.padding(d.space4),
                    onRetry = onRetry.takeIf { state.listRetryReady && !state.sourceZoneUnsupported },
                )
                // The upload button appears only when uploadHintVisible is true; otherwise the
                // empty state has no action.
                state.items.isEmpty() -> PfEmptyState(
                    icon = "file-text",
                    title = "Операций пока нет",
                    description = "Они появятся, когда вы загрузите выписку из банка",
                    action = if (state.uploadHintVisible) {
                        { PfButton("Загрузить выписку", onUpload, Modifier.testTag("operations.feed.upload"), ButtonVariant.PRIMARY) }
                    } else {
                        null
                    },
                )
                else -> FeedList(state, zone, today, onOpenOperation, onUpload, onLoadMore)
            }
        }
    }
}

@Composable
private fun FeedList(
    state: FeedUiState,
    zone: ZoneId,
    today: LocalDate,
    onOpenOperation: (OperationItem) -> Unit,
    onUpload: () -> Unit,
    onLoadMore: (Boolean) -> Unit,
) {
    val d = PfTheme.dimens
    // Grouping is recomputed on every composition of FeedList; it is not remembered.
    val groups = OperationFormat.groupByDay(state.items, zone, today)
    LazyColumn(
        Modifier.fillMaxSize().testTag("operations.feed.list"),
        contentPadding = PaddingValues(d.space5, d.space2, d.space5, d.space6),
        verticalArrangement = Arrangement.spacedBy(d.space2),
    ) {
        // An error not tied to load-more is shown inline above the items. A load-more error shows
        // only through the button at the bottom.
        state.errorPresentation?.takeIf { !state.loadMoreError }?.let { presentation ->
            item { ErrorMessage(presentation, "Не получилось обновить операции") }
        }
        // The staleness notice shows only when feedState says stale; a null feedState shows
        // nothing.
        if (state.feedState?.stale == true) {
            item {
                PfNotice(
                    text = "Операции могли устареть: загрузите свежую выписку",
                    action = if (state.uploadHintVisible) {
                        { PfNoticeLink("Загрузить выписку", onUpload) }
                    } else {
                        null
                    },
                )
            }
        }
        // Only the first month in summary is shown. Expenses use the default sign format, and
        // incomes always carry a sign.
        state.summary.firstOrNull()?.let { month ->
            item {
                PfCard {
                    PfDataRow("Расходы", month.expense.format(), amount = true)
                    PfDataRow("Доходы", month.income.format(Money.Sign.ALWAYS), tone = ValueTone.POSITIVE, amount = true, divider = false)
                }
            }
        }
        // Items are keyed by the group label, so the labels from groupByDay must be unique within
        // one feed.
        itemsIndexed(groups, key = { _, group -> group.first }) { index, (label, ops) ->
            PfTransactionGroup(label, first = index == 0) {
                ops.forEach { op ->
                    OperationRow(OperationFormat.row(op), { onOpenOperation(op) }, showDivider = false, tag = "operations.feed.row")
                }
            }
        }
        // The paging item exists only while there is a cursor; with a null nextBefore, no further
        // page is requested from here.
        if (state.nextBefore != null) {
            item(key = "more") {
                Box(Modifier.fillMaxWidth().padding(d.space3), contentAlignment = Alignment.Center) {
                    // In the automatic case, LaunchedEffect is keyed by the cursor. It calls
                    // onLoadMore(false) once per cursor when this item is composed, which happens
                    // as the list reaches its end; the new cursor from the next page starts it
                    // again.
                    when {
                        state.loadingMore -> CircularProgressIndicator(color = PfTheme.colors.text)
                        // A failed page or an unsupported zone waits for the user to ask again.
                        state.loadMoreError || state.sourceZoneUnsupported -> PfButton(
                            "Показать ещё",
                            { onLoadMore(true) },
                            Modifier.testTag("operations.feed.more"),
                            retryReady = state.loadMoreRetryReady,
                        )
                        else -> LaunchedEffect(state.nextBefore) { onLoadMore(false) }
                    }
                }
            }
        }
    }
}

