package ru.fenvalin.pf.feature.statements.impl.ui

/**
 * Один короткий «вывод» истории: иконка, тон значка и текст.
 * [uncategorized] помечает наблюдение про операции без категории.
 */
internal data class Finding(
    val icon: String,
    val tint: FindingTint,
    val text: String,
    val uncategorized: Boolean = false,
)
