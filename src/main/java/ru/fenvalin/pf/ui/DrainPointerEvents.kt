/*
 * Reads pointer events in a loop that never exits, so this suspends until cancelled.
 */
package ru.fenvalin.pf.ui

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Бесконечно ожидает события указателя.
 */
internal suspend fun PointerInputScope.drainPointerEvents() {
    awaitPointerEventScope {
        while (true) awaitPointerEvent()
    }
}
