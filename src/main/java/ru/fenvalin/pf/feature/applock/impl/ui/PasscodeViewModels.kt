package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.common.time.pluralize
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.api.BiometricAvailability
import ru.fenvalin.pf.feature.applock.api.PASSCODE_LENGTH
import ru.fenvalin.pf.feature.applock.api.VerifyResult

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

/** A code screen's step: the repeat of a new code, its [error] text, and whether it is [done]. */
data class PasscodeUiState(
    val repeat: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
    /** The biometric offer after setup was answered. */
    val finished: Boolean = false,
)

/** Enter a new code and repeat it; sets it up, or changes it once [current] was confirmed. */
@HiltViewModel
class PasscodeEntryViewModel @Inject constructor(private val appLock: AppLock) : ViewModel() {
    private val _state = MutableStateFlow(PasscodeUiState())
    val state: StateFlow<PasscodeUiState> = _state.asStateFlow()

    val biometric: BiometricAvailability get() = appLock.biometric

    /** The confirmed current code when changing it; null while setting up the first one. */
    var current: String? = null

    private var first: String? = null

    fun submit(code: String) {
        if (code.length != PASSCODE_LENGTH) return
        val entered = first
        when {
            entered == null -> {
                first = code
                _state.value = PasscodeUiState(repeat = true)
            }
            // A repeat that differs asks for the new code again from the start.
            entered != code -> {
                first = null
                _state.value = PasscodeUiState(error = MISMATCH_MESSAGE)
            }
            else -> viewModelScope.launch {
                val old = current
                val result = if (old == null) VerifyResult.Ok.also { appLock.setup(code) } else appLock.change(old, code)
                _state.value = when (result) {
                    VerifyResult.Ok -> PasscodeUiState(repeat = true, done = true)
                    is VerifyResult.Wrong -> PasscodeUiState(error = wrongCodeMessage(result.attemptsLeft))
                    VerifyResult.LockedOut -> PasscodeUiState()
                }
            }
        }
    }

    /** Answers the biometric offer shown after setup. */
    fun answerBiometricOffer(enable: Boolean) {
        viewModelScope.launch {
            if (enable) appLock.setBiometricEnabled(true)
            _state.update { it.copy(finished = true) }
        }
    }
}

/** Re-asks the code inside the app (Profile's confirmation, the first step of a change). */
@HiltViewModel
class ConfirmPasscodeViewModel @Inject constructor(private val appLock: AppLock) : ViewModel() {
    private val _state = MutableStateFlow(PasscodeUiState())
    val state: StateFlow<PasscodeUiState> = _state.asStateFlow()

    /** The code that was confirmed. */
    var confirmed: String? = null
        private set

    fun submit(code: String) {
        viewModelScope.launch {
            val result = appLock.verify(code)
            if (result == VerifyResult.Ok) confirmed = code
            _state.value = when (result) {
                VerifyResult.Ok -> PasscodeUiState(done = true)
                // The last try gets the warning with the count; the others the plain text.
                is VerifyResult.Wrong -> PasscodeUiState(
                    error = if (result.attemptsLeft == 1) wrongCodeMessage(1) else CONFIRM_WRONG_MESSAGE,
                )
                VerifyResult.LockedOut -> PasscodeUiState()
            }
        }
    }

    fun forgot() {
        viewModelScope.launch { appLock.forgot() }
    }
}

/** The lock screen: the code, biometrics when they are on, or «forgot» back to the phone sign-in. */
@HiltViewModel
class UnlockViewModel @Inject constructor(private val appLock: AppLock) : ViewModel() {
    private val _state = MutableStateFlow(PasscodeUiState())
    val state: StateFlow<PasscodeUiState> = _state.asStateFlow()

    val biometric: BiometricAvailability get() = appLock.biometric

    val biometricEnabled: Flow<Boolean> get() = appLock.biometricEnabled

    fun submit(code: String) {
        viewModelScope.launch {
            _state.value = when (val result = appLock.verify(code)) {
                VerifyResult.Ok -> PasscodeUiState(done = true)
                is VerifyResult.Wrong -> PasscodeUiState(error = wrongCodeMessage(result.attemptsLeft))
                VerifyResult.LockedOut -> PasscodeUiState()
            }
        }
    }

    fun biometricSucceeded() {
        viewModelScope.launch { appLock.unlockWithBiometric() }
    }

    fun forgot() {
        viewModelScope.launch { appLock.forgot() }
    }
}
