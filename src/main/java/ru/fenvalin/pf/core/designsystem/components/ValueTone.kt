package ru.fenvalin.pf.core.designsystem.components

/** Colour of a data row's value. */
enum class ValueTone { DEFAULT, MUTED, POSITIVE }
