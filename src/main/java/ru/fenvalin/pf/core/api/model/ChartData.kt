package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * `data` блока `chart`: точки [points], выделенная [highlightIndex], итог [summary] с подписью
 * [caption], заметки [notes] и курсоры страниц [page] для помесячной диаграммы.
 */
@Serializable
data class ChartData(
    val kind: ChartKind,
    val valueKind: ValueKind,
    @Serializable(with = ChartPointList::class)
    val points: List<ChartPoint>,
    val highlightIndex: Int? = null,
    val zeroLine: Boolean = false,
    val showValues: Boolean? = null,
    val summary: BlockValue? = null,
    val caption: String? = null,
    val notes: List<ChartNote> = emptyList(),
    val page: ChartPageInfo? = null,
)
