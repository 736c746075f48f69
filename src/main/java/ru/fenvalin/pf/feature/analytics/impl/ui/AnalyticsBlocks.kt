package ru.fenvalin.pf.feature.analytics.impl.ui

/** Состояния модулей: скрытые блоки и флаги видимости. */
 data class AnalyticsBlocks(
    val hidden: Set<String> = emptySet(),
    val transfersFilter: Boolean = true,
    val assistant: Boolean = true,
    val upload: Boolean = true
)
