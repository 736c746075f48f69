package ru.fenvalin.pf.core.blocks

import androidx.compose.runtime.Composable
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction

/**
 * Всё, что блоку нужно из контекста экрана.
 *
 * @property currency код валюты для денежных значений.
 * @property onAction колбэк нажатия кнопки блока.
 */
class BlockContext(
    val currency: String,
    val tags: BlockTags,
    val onAction: (Block, BlockAction) -> Unit,
    val expanded: Set<String> = emptySet(),
    /** Зона, в которой считаются даты точек графика; `null` — зона самих дат. */
    val sourceZone: ZoneId? = null,
    /** Постраничность графика. */
    val chartPaging: ChartPaging? = null,
    /** Свернуть/раскрыть секцию по её ключу. */
    val onToggleExpanded: (String) -> Unit = {},
    /** Выбор периода аналитики; передаётся отдельно от [onAction]. */
    val onSelectAnalyticsPeriod: ((Block, BlockAction) -> Unit)? = null,
    /** Декоратор блока. По умолчанию выводит блок как есть. */
    val decorate: @Composable (Block, @Composable () -> Unit) -> Unit = { _, content -> content() },
)
