package ru.fenvalin.pf.core.designsystem.components

/** Вариант оформления кнопки. */
public enum class ButtonVariant { PRIMARY, SECONDARY, GHOST, DANGER }
