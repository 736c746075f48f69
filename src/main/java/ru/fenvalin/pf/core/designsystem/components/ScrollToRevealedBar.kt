package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first
import kotlin.math.roundToInt

/**
 * Прокручивает [scroll] так, чтобы столбик с индексом [point] оказался по центру
 * области просмотра. Сначала дожидается, пока разметка посчитает `maxValue`
 * (до измерения он равен `Int.MAX_VALUE`), затем ограничивает позицию
 * диапазоном `0..maxValue`. Если диаграмма неинтерактивна или [targetKey]
 * не задан, ничего не делает.
 */
internal suspend fun scrollToRevealedBar(
    interactive: Boolean,
    targetKey: String?,
    point: Int,
    gridColumnWidthPx: Float,
    rowSpacingPx: Int,
    viewportWidthPx: Int,
    scroll: ScrollState,
) {
    if (interactive && targetKey != null) {
        // Suspends until layout sets a real maxValue, so the clamp below gets a true upper bound.
        val restoredMax = snapshotFlow { scroll.maxValue }.first { it != Int.MAX_VALUE }
        // For example, width 24, spacing 8, point 3: 3 × 32 + 12 = 108.
        val targetCentre =
            point * (gridColumnWidthPx + rowSpacingPx) + gridColumnWidthPx / 2f
        // With a 200 px viewport, 108 − 100 = 8. Negative results for early bars clamp to 0.
        scroll.scrollTo(
            (targetCentre - viewportWidthPx / 2).roundToInt().coerceIn(0, restoredMax),
        )
    }
}
