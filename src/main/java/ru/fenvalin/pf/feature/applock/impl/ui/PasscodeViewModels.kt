package ru.fenvalin.pf.feature.applock.impl.ui

import ru.fenvalin.pf.core.common.time.pluralize

/**
 * Plain wrong-code text without an attempt count; wrongCodeMessage adds the remaining attempts.
 */
const val CONFIRM_WRONG_MESSAGE = "Неверный код"

/**
 * Text for when the two entered codes differ; it asks for the code again.
 */
const val MISMATCH_MESSAGE = "Коды не совпадают — введите ещё раз"

/** Wrong-code message with the number of attempts left; the last attempt gets its own warning. */
fun wrongCodeMessage(attemptsLeft: Int): String = if (attemptsLeft == 1) {
    "Неверный код. Осталась 1 попытка. После неё войти можно будет только по номеру телефона"
} else {
    "Неверный код. Осталось $attemptsLeft ${
        pluralize(
            attemptsLeft, "попытка", "попытки", "попыток",
        )
    }"
}
