package ru.fenvalin.pf.feature.applock.api

/**
 * Итог проверки кода.
 *  - [Ok]: код верный.
 *  - [Wrong] несёт [attemptsLeft]: сколько попыток осталось.
 *  - [LockedOut]: попытки исчерпаны.
 */
sealed interface VerifyResult {
    /**
     * Sealed: an exhaustive when must handle Ok, Wrong and LockedOut.
     */
    data object Ok : VerifyResult
    data class Wrong(val attemptsLeft: Int) : VerifyResult
    data object LockedOut : VerifyResult
}
