package ru.fenvalin.pf.core.designsystem.components

/** Состояние поля ввода. */
public enum class ComposerState { IDLE, BUSY, OFFLINE, LIMIT }
