package ru.fenvalin.pf.core.blocks

import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Состояние листания графика.
 *
 * `hasOlder`/`hasNewer` — есть ли более старые/новые страницы. `loading` — идёт загрузка страницы,
 * `error` — ошибка загрузки (null — нет ошибки), `retryReady` — можно ли предложить повтор.
 * `load(older)` — загрузить соседнюю страницу, `retry` — повторить загрузку.
 *
 * `selectedMonth` — выбранный месяц; null — месяц не выбран.
 */
data class ChartPaging(
    val hasOlder: Boolean,
    val hasNewer: Boolean,
    val loading: Boolean,
    val error: ErrorPresentation?,
    val retryReady: Boolean,
    val load: (older: Boolean) -> Unit,
    val retry: () -> Unit,
    val selectedMonth: String? = null,
)
