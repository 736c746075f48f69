/*
 * Renders the analytics screen by resuming the view model with the navigation params, collecting
 * its state and drawing it inside a pull-to-refresh container. A main body and the bottom sheets
 * are drawn beside each other. State flows one way from AnalyticsUiState into the composables, and
 * every user event goes back through AnalyticsHandlers or AnalyticsActions. The clock is rebound
 * to the data source's time zone before any child reads it, so banners, captions, block rendering
 * and the sheets all see that zone. The Content composable lays out the header controls, status
 * notices, a coverage caption and the catalog-driven block column, reusing one prepared block list
 * for both the caption and the blocks.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.blocks.BlockContext
import ru.fenvalin.pf.core.blocks.BlockLayout
import ru.fenvalin.pf.core.blocks.BlockRegistry
import ru.fenvalin.pf.core.blocks.BlocksColumn
import ru.fenvalin.pf.core.blocks.CatalogV1
import ru.fenvalin.pf.core.blocks.ChartPaging
import ru.fenvalin.pf.core.blocks.GroupedTileRenderer
import ru.fenvalin.pf.core.blocks.PreparedBlock
import ru.fenvalin.pf.core.common.time.SourceTimeZone
import ru.fenvalin.pf.core.common.time.StaleData
import ru.fenvalin.pf.core.common.time.toApiString
import ru.fenvalin.pf.core.common.time.withZone
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfAskCard
import ru.fenvalin.pf.core.designsystem.components.PfBottomSheet
import ru.fenvalin.pf.core.designsystem.components.PfChip
import ru.fenvalin.pf.core.designsystem.components.PfCoachmark
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfLinkedText
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink
import ru.fenvalin.pf.core.designsystem.components.PfOptionRow
import ru.fenvalin.pf.core.designsystem.components.PfPeriodNav
import ru.fenvalin.pf.core.designsystem.components.PfRefreshContainer
import ru.fenvalin.pf.core.designsystem.components.PfSegmentedControl
import ru.fenvalin.pf.core.designsystem.components.TextPart
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.analytics.impl.domain.AnalyticsTexts

/**
 * Order matches the segment labels in Content, so a list index maps a selected segment to its type
 * and back; rolling types are deliberately absent and are mapped to their calendar counterpart
 * before lookup.
 */
private val PERIOD_TYPES = listOf(
    PeriodTypeCode.MONTH,
    PeriodTypeCode.QUARTER,
    PeriodTypeCode.YEAR,
    PeriodTypeCode.ALL_TIME,
)

/**
 * Built once when the file is loaded and shared by every composition that prepares blocks.
 */
private val registry: BlockRegistry = CatalogV1.registry()

@Composable
fun AnalyticsScreen(
    params: AnalyticsParams?,
    actions: AnalyticsActions,
    vm: AnalyticsViewModel = hiltViewModel(),
) {
    // Keyed on params, so new params restart the effect and call onResume again, besides every
    // lifecycle resume; the pause callback is empty because nothing needs undoing.
    LifecycleResumeEffect(params) {
        vm.onResume(params)
        onPauseOrDispose { }
    }
    val state by vm.state.collectAsStateWithLifecycle()
    AnalyticsContent(state, actions, vm)
}

@Composable
internal fun AnalyticsContent(
    state: AnalyticsUiState,
    actions: AnalyticsActions,
    vm: AnalyticsHandlers,
) {
    // Read before the provider below overrides LocalPfClock, so the source-zone clock is always
    // derived from the outer clock.
    val localClock = LocalPfClock.current
    // Время показываем в часовом поясе источника данных, если он известен.
    val clock = state.data?.timeZone?.let { zone ->
        remember(localClock, zone) { localClock.withZone(SourceTimeZone.require(zone)) }
    } ?: localClock
    // Everything inside, including Sheets, reads the source-zone clock; when data or its zone is
    // null the outer clock passes through unchanged.
    CompositionLocalProvider(LocalPfClock provides clock) {
        // The fourth argument is true when retryReady holds, or when the assistant gate is on and
        // limitRetryReady holds, and never while loading; e.g. retryReady false, assistant true,
        // limitRetryReady true, loading false gives true.
        PfRefreshContainer(
            state.refreshing,
            vm::refresh,
            Modifier.fillMaxSize(),
            (state.retryReady || (state.blocks.assistant && state.limitRetryReady)) && !state.loading,
        ) {
            with(AnalyticsContentBody(actions, state, PfTheme.dimens, vm)) { Render() }
        }
        // Drawn inside the provider so sheet content formats dates with the same zone as the
        // screen.
        Sheets(state, vm)
    }
}

@Composable
internal fun ColumnScope.Content(
    a: Analytics, state: AnalyticsUiState, vm: AnalyticsHandlers, actions: AnalyticsActions,
) {
    // Renders nothing until both params and period are present.
    val params = a.params ?: return
    val period = a.period ?: return
    val d = PfTheme.dimens
    val gates = state.blocks
    // The "monthly_chart" block from the server is swapped for state.chartBlock when that is
    // non-null; remembering on blocks, hidden ids and chartBlock reruns catalog preparation only
    // when one of them changes.
    val prepared = remember(a.blocks, gates.hidden, state.chartBlock) {
        prepareAnalyticsBlocks(
            a.blocks.map { block -> if (block.id == "monthly_chart") state.chartBlock ?: block else block },
            gates.hidden,
        )
    }

    // Without a loaded limit the card shows 5 of 5 and the last argument is false; with remaining
    // 0 it is true, with remaining 3 false.
    if (gates.assistant) {
        val limit = state.limit
        PfAskCard(
            { actions.openChat(params.transferMode.effective) },
            Modifier.testTag("analytics.ask"),
            limit?.remaining ?: 5,
            limit?.dailyMax ?: 5,
            limit != null && limit.remaining <= 0,
        )
    }

    // Whether a previous period exists is passed in, so the first available period can be labelled
    // differently.
    val early = AnalyticsTexts.isEarly(params.period, period, a.navigation?.previous != null)
    // The whole header group sits inside the coachmark wrapper so the ASK hint overlays it as one
    // unit.
    WithCoachmark(
        show = state.hint == AnalyticsHint.ASK,
        text = "Помощник отвечает по вашим операциям, 5 вопросов в день",
        vm = vm,
    ) {
        val clock = LocalPfClock.current
        // No banner when the response has no state; StaleData decides from the stale flag, data
        // end, last operation and today in the source zone.
        val banner = a.state?.let { s ->
            StaleData.banner(s.stale, s.dataTo, s.lastOperationAt, clock.zone, clock.today())
        }
        banner?.let { text ->
            Gap(d.space3)
            PfNotice(
                text,
                Modifier.testTag("analytics.stale"),
                NoticeTone.INFO,
                action = if (gates.upload) {
                    { PfNoticeLink("Загрузить выписку", { actions.openUpload() }, Modifier) }
                } else {
                    null
                },
            )
        }

        Gap(d.space3)
        if (params.period != PeriodTypeCode.ALL_TIME) {
            // Навигация по периоду — кроме режима «За всё время».
            PfPeriodNav(
                AnalyticsTexts.periodLabel(params.date, period, params.period, early),
                a.navigation?.previous?.let { { vm.goTo(it) } },
                a.navigation?.next?.let { { vm.goTo(it) } },
                { vm.openSheet(AnalyticsSheet.PERIODS) },
                unit = AnalyticsTexts.unitName(params.period),
            )
            Gap(d.space2)
        }
        // Rolling periods highlight their calendar segment: ROLLING_YEAR becomes YEAR, so indexOf
        // gives 2 and "Год" is selected.
        val calendarType = when (params.period) {
            PeriodTypeCode.ROLLING_QUARTER -> PeriodTypeCode.QUARTER
            PeriodTypeCode.ROLLING_YEAR -> PeriodTypeCode.YEAR
            else -> params.period
        }
        PfSegmentedControl(
            listOf("Месяц", "Квартал", "Год", "За всё время"),
            PERIOD_TYPES.indexOf(calendarType),
            { vm.setPeriodType(PERIOD_TYPES[it]) },
            Modifier.testTag("analytics.period.types"),
            true,
            // Тег сегмента: у последнего — собственный, у остальных — по индексу.
            { index ->
                if (index == PERIOD_TYPES.lastIndex) "analytics.period.all_time" else "ds.segment.$index"
            },
        )
        // Only quarter and year have a rolling variant; month and all-time get no chip.
        val rollingType = when (calendarType) {
            PeriodTypeCode.YEAR -> PeriodTypeCode.ROLLING_YEAR
            PeriodTypeCode.QUARTER -> PeriodTypeCode.ROLLING_QUARTER
            else -> null
        }
        if (rollingType != null) {
            Gap(d.space2)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                val label = if (rollingType == PeriodTypeCode.ROLLING_YEAR) {
                    "Последние 12 месяцев"
                } else {
                    "Последние 3 месяца"
                }
                // With params.period ROLLING_QUARTER, calendarType is QUARTER, rollingType
                // ROLLING_QUARTER, and this chip is selected; from plain QUARTER it is unselected
                // and tapping switches to the rolling type.
                PfChip(
                    label,
                    { vm.setPeriodType(rollingType) },
                    Modifier.testTag(AnalyticsTags.rolling(rollingType.code)),
                    params.period == rollingType,
                )
            }
        }
        if (gates.transfersFilter) {
            Gap(d.space3)
            Row(horizontalArrangement = Arrangement.Start) {
                // Label and selected flag both follow the effective mode; tapping opens the
                // transfers sheet rather than toggling directly.
                val without = params.transferMode.effective == TransferMode.WITHOUT
                PfChip(
                    if (without) "Без переводов" else "С переводами",
                    { vm.openSheet(AnalyticsSheet.TRANSFERS) },
                    Modifier.testTag("analytics.transfers"),
                    without,
                    true,
                )
            }
        }
    }

    // Непрочитанные строки.
    a.state?.let { st ->
        if (st.unreadLinesCount > 0) {
            // Shown only for a positive unread count; the link hands the period's from and to
            // bounds as API strings to openUnreadLines.
            Gap(d.space3)
            PfLinkedText(
                buildList {
                    add(TextPart.Plain(AnalyticsTexts.unreadLines(
                        st.unreadLinesCount,
                        params.period,
                        period,
                    ) + " · "))
                    add(
                        TextPart.Link(
                            "Подробнее",
                            "analytics.unread",
                        ) {
                            actions.openUnreadLines(
                                period.range.from.toApiString(),
                                period.range.to.toApiString(),
                            )
                        },
                    )
                },
                Modifier.testTag("analytics.unread"),
            )
        }
        // An unresolved mutation hides the recalculation notice until the read recovery has been
        // used; after that the notice can show again.
        val unknownMutation = state.unknownMutation && !state.unknownReadRecoveryUsed
        // Either the local flag or the server state can mark recalculation.
        val recalculating = state.recalculating || st.recalculating
        if (recalculating && !unknownMutation) {
            Gap(d.space3)
            // Paused recalculation switches the text, and the retry link is added only when it is
            // paused and retryReady also holds.
            PfNotice(
                if (state.recalculationPaused) {
                    "Не удалось обновить показатели. Показаны данные до изменений"
                } else {
                    "Пересчитываем после изменений — цифры обновятся через несколько секунд"
                },
                Modifier.testTag("analytics.recalculating"),
                NoticeTone.INFO,
                action = state.recalculationPaused.takeIf { it && state.retryReady }?.let {
                    { PfNoticeLink("Повторить", { vm.refresh() }, Modifier.testTag("analytics.retry")) }
                },
            )
        }
    }

    // Computed from the same prepared list as the blocks, using the source-zone clock.
    val coverageCaption = analyticsCoverageCaption(
        period = period,
        type = params.period,
        prepared = prepared,
        zone = LocalPfClock.current.zone,
    )
    // The all-time caption carries its own test tag because it shows the whole range there.
    coverageCaption?.let { caption ->
        Gap(d.space4)
        Text(caption, style = PfTheme.type.caption, color = PfTheme.colors.textMuted,
            modifier = if (params.period == PeriodTypeCode.ALL_TIME) {
                Modifier.testTag("analytics.period.all_time.range")
            } else {
                Modifier
            })
    }

    // Passing whether a caption was drawn lets the first block use a tighter top gap.
    Blocks(a, state, vm, actions, prepared, afterCoverageCaption = coverageCaption != null)
}

/** Готовит блоки каталогом и оставляет только видимые, без скрытых по id. */
internal fun prepareAnalyticsBlocks(
    blocks: List<Block>,
    hidden: Set<String>,
): List<PreparedBlock> = BlockLayout.visible(
    registry.prepareAll(blocks),
    { it.block },
    { item -> item.block.id?.let(hidden::contains) ?: false },
)

/**
 * For NO_DATA a caption is produced only when no visible tiles block already carries server empty
 * text; for other coverage the partial-period text wins, and a non-current period falls back to
 * the coverage text while the current one gets none.
 */
internal fun analyticsCoverageCaption(
    period: AnalyticsPeriodInfo,
    type: PeriodTypeCode,
    prepared: List<PreparedBlock>,
    zone: ZoneId,
): String? = when (period.coverage.effective) {
    // Если плитки уже показывают текст сервера о пустом периоде, подпись не дублируем.
    Coverage.NO_DATA -> prepared
        .none { item ->
            val block = item.block
            // A tiles block counts only if it is a tile group at a version the grouped renderer
            // supports, has status NONE and non-blank emptyText; failing any check means the
            // caption is shown.
            block.id == "tiles" &&
                block.type == BlockType.TILE_GROUP &&
                block.v <= GroupedTileRenderer.version &&
                block.status.effective == BlockStatus.NONE &&
                !block.emptyText.isNullOrBlank()
        }
        .takeIf { it }
        ?.let { AnalyticsTexts.coverage(period) }
    else -> AnalyticsTexts.partialPeriod(period, type, zone)
        ?: if (period.isCurrent) null else AnalyticsTexts.coverage(period)
}

// ---- Блоки и действия ----------------------------------------

@Composable
private fun Blocks(
    a: Analytics, state: AnalyticsUiState, vm: AnalyticsHandlers, actions: AnalyticsActions,
    prepared: List<PreparedBlock>,
    afterCoverageCaption: Boolean,
) {
    val d = PfTheme.dimens
    // Handles only two action types here; OPEN_OPERATIONS without a filter and all other types do
    // nothing, and the trailing Unit fixes the lambda's return type.
    val onAction = { action: BlockAction ->
        when (action.type) {
            ActionType.OPEN_OPERATIONS -> action.filter?.let { actions.openSearch(it) }
            ActionType.OPEN_ASSISTANT -> actions.openChat(vm.currentTransferMode())
            else -> Unit
        }
        Unit
    }
    // Both action callbacks route through vm.onAction with the local handler, so the view model
    // sees the action before navigation happens.
    val blockContext = BlockContext(
        a.currency,
        AnalyticsBlockTags,
        { block, action -> vm.onAction(block, action, onAction) },
        state.expanded,
        LocalPfClock.current.zone,
        ChartPaging(
            state.chartHasOlder,
            state.chartHasNewer,
            state.chartLoading,
            state.chartError,
            state.chartRetryReady,
            vm::loadChartPage,
            { vm.loadChartPage(true, true) },
            a.params?.takeIf { it.period == PeriodTypeCode.MONTH }?.date?.value,
        ),
        vm::toggleExpanded,
        { block, action -> vm.onAction(block, action, onAction) },
        { block, content ->
            if (block.id == "expense_categories") {
                WithCoachmark(
                    state.hint == AnalyticsHint.CATEGORIES,
                    "Категории проставили мы — любую можно поправить в операции",
                    vm,
                ) { content() }
            } else content()
        },
    )
    // Spacing by neighbours: first block gets space2 after a caption, else space4; heading then
    // insight gets space2, insight then insight space3, ranked list then ranked list space4, any
    // other pair space6.
    BlocksColumn(
        prepared,
        blockContext,
        { previous, next ->
            when {
                previous == null -> if (afterCoverageCaption) d.space2 else d.space4
                next.type == BlockType.INSIGHT_CARD &&
                    previous.type == BlockType.HEADING -> d.space2
                next.type == BlockType.INSIGHT_CARD &&
                    previous.type == BlockType.INSIGHT_CARD -> d.space3
                next.type == BlockType.RANKED_LIST &&
                    previous.type == BlockType.RANKED_LIST -> d.space4
                else -> d.space6
            }
        },
        state.response,
        vm::onBlockShown,
    )
}

/**
 * Fixed-height vertical spacer used between every section.
 */
@Composable private fun Gap(h: Dp) { Spacer(Modifier.height(h)) }

@Composable
private fun WithCoachmark(
    show: Boolean, text: String, vm: AnalyticsHandlers,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Both branches render content in a full-width column, so turning the hint on or off keeps the
    // layout width.
    if (!show) {
        Column(modifier = Modifier.fillMaxWidth()) { content() }
    } else {
        // The Box stacks the coachmark over the content, and zIndex 1 keeps it above later
        // siblings; its two callbacks call nextHint with false and true.
        Box(Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.fillMaxWidth()) { content() }
            PfCoachmark(
                text,
                { vm.nextHint(false) },
                { vm.nextHint(true) },
                Modifier.padding(top = PfTheme.dimens.space3).zIndex(1f),
            )
        }
    }
}

@Composable
private fun Sheets(state: AnalyticsUiState, vm: AnalyticsHandlers) {
    // A null sheet renders nothing; each sheet closes by passing null to openSheet.
    when (state.sheet) {
        AnalyticsSheet.PERIODS -> PfBottomSheet("Период", { vm.openSheet(null) }) {
            // The current period date marks which option is selected.
            val current = state.data?.params?.date
            val periods = state.periods
            // Failure is checked before the null list, so a failed load never shows the loading
            // text.
            if (state.periodsFailed) {
                Column(Modifier.padding(vertical = PfTheme.dimens.space5)) {
                    // Retry, when allowed, calls openSheet with PERIODS again; without
                    // periodsRetryReady no retry control is shown.
                    val retry: (() -> Unit)? = if (state.periodsRetryReady) {
                        { vm.openSheet(AnalyticsSheet.PERIODS) }
                    } else {
                        null
                    }
                    // A structured error presentation uses ErrorMessage; otherwise plain text is
                    // shown with an optional link.
                    state.periodsErrorPresentation?.let {
                        ErrorMessage(it, "Не получилось загрузить периоды", onRetry = retry)
                    } ?: run {
                        Text("Не получилось загрузить периоды",
                            style = PfTheme.type.body, color = PfTheme.colors.textMuted)
                        retry?.let { PfLink("Повторить", it) }
                    }
                }
            } else if (periods == null) {
                Text("Загружаем…",
                    style = PfTheme.type.body, color = PfTheme.colors.textMuted,
                    modifier = Modifier.padding(vertical = PfTheme.dimens.space5))
            } else {
                // The list is capped at 420dp and scrolls past that height.
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                    // Each option is selected when its key equals the current date, and any
                    // coverage other than COMPLETE adds the "неполный" description.
                    periods.forEach { p ->
                        PfOptionRow(
                            AnalyticsTexts.periodTitle(p.key),
                            p.key == current,
                            { vm.goTo(p.key) },
                            Modifier.testTag("analytics.period.option"),
                            description = if (p.coverage.effective == Coverage.COMPLETE) null
                            else "неполный",
                        )
                    }
                }
            }
        }
        AnalyticsSheet.TRANSFERS -> PfBottomSheet("Переводы людям", { vm.openSheet(null) }) {
            // Read from the view model rather than from params, so the marked option follows the
            // mode it reports.
            val cur = vm.currentTransferMode()
            Text("Переводы по номеру телефона и на карту — часто не покупки и не зарплата, а долги, подарки или общие траты",
                style = PfTheme.type.body, color = PfTheme.colors.textMuted,
                modifier = Modifier.padding(top = PfTheme.dimens.space1, bottom = PfTheme.dimens.space3))
            PfOptionRow("С переводами", cur == TransferMode.WITH,
                { vm.setTransferMode(TransferMode.WITH) },
                Modifier.testTag("analytics.transfers.with"), "users",
                "Учитываем в расходах и доходах")
            PfOptionRow("Без переводов", cur == TransferMode.WITHOUT,
                { vm.setTransferMode(TransferMode.WITHOUT) },
                Modifier.testTag("analytics.transfers.without"), "bar-chart",
                "Убираем и входящие, и исходящие переводы")
            Text("Переводы между своими счетами не считаем ни в одном режиме. Выбор действует на всю «Аналитику», цифры ведут в Поиск с тем же правилом",
                style = PfTheme.type.hint, color = PfTheme.colors.textMuted,
                modifier = Modifier.padding(top = PfTheme.dimens.space3))
        }
        null -> Unit
    }
}
