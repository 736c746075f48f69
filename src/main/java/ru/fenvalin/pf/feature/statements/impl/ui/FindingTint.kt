package ru.fenvalin.pf.feature.statements.impl.ui

/** Тон значка вывода. */
internal enum class FindingTint { ACCENT, POSITIVE, MUTED }
