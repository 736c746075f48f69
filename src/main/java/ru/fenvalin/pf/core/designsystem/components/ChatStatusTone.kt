package ru.fenvalin.pf.core.designsystem.components

/** Тон строки статуса чата: занят или ошибка. */
public enum class ChatStatusTone { BUSY, ERROR }
