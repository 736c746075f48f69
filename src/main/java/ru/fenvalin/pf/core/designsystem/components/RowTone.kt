package ru.fenvalin.pf.core.designsystem.components

/**
 * Exhaustive when expressions over RowTone must list every constant.
 */
enum class RowTone { DEFAULT, ACCENT, DANGER, MUTED }
