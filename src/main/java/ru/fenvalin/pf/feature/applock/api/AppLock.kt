package ru.fenvalin.pf.feature.applock.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Длина 4-значного PIN-кода. */
const val PASSCODE_LENGTH = 4

/** Максимальное число неверных попыток ввода PIN. */
const val MAX_WRONG_ATTEMPTS = 5

/**
 * Блокировка приложения 4-значным кодом и, по желанию, биометрией.
 */
interface AppLock {
    /** Текущее состояние блокировки. */
    val state: StateFlow<LockState>

    /** Включена ли разблокировка биометрией. */
    val biometricEnabled: Flow<Boolean>

    /** Какая биометрия есть на устройстве. */
    val biometric: BiometricAvailability

    /** Задаёт новый код; приложение остаётся разблокированным. */
    suspend fun setup(passcode: String)

    /** Проверяет код; верный разблокирует, пятый неверный подряд выходит из аккаунта. */
    suspend fun verify(passcode: String): VerifyResult

    /** Меняет код, если [current] верный; неверный считается попыткой, как в [verify]. */
    suspend fun change(current: String, new: String): VerifyResult

    /** Включает или выключает разблокировку биометрией. */
    suspend fun setBiometricEnabled(enabled: Boolean)

    /** Разблокирует после успешной биометрии, если она включена. */
    suspend fun unlockWithBiometric()

    /** «Забыли код»: код стирается, вход — заново по номеру телефона. */
    suspend fun forgot()
}
