package ru.fenvalin.pf.core.designsystem.components

/**
 * Only two constants; adding one breaks exhaustive when expressions.
 */
enum class RowTone { DEFAULT, ACCENT }
