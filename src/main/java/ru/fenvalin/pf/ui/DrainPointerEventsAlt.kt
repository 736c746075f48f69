package ru.fenvalin.pf.ui

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Бесконечно ожидает события указателя.
 */
internal suspend fun PointerInputScope.drainPointerEventsAlt() {
    // Events are awaited and dropped; nothing here calls consume.
    awaitPointerEventScope {
        // Цикл бесконечен намеренно -- завершается только отменой корутины.
        while (true) awaitPointerEvent()
    }
}
