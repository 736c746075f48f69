package ru.fenvalin.pf.feature.applock.api

/**
 * Состояние блокировки приложения.
 * [NotConfigured] = блокировка не настроена.
 * [Locked] = ждём вход.
 * [Unlocked] = вход выполнен.
 */
sealed interface LockState {
    /**
     * Sealed, so a when over the states must cover all three cases.
     */
    data object NotConfigured : LockState
    data object Locked : LockState
    data object Unlocked : LockState
}
