package ru.fenvalin.pf.feature.statements.impl.ui

/**
 * Где случился сбой истории раздела «Выписки и отчёты»: при чтении,
 * при наблюдении или при удалении.
 */
enum class HistoryErrorOrigin {
    READ,
    WATCH,
    DELETE,
}
