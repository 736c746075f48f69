/*
 * Passes the lock state straight through from AppLock. It builds the biometric UI state by pairing
 * each emission of the enabled flag with the availability, which is read from AppLock again on
 * each emission.
 */
package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.api.LockState

/** Security settings: set or change the code, biometric unlock on or off. */
@HiltViewModel
class SecurityViewModel @Inject constructor(private val appLock: AppLock) : ViewModel() {
    /**
     * Shared eagerly, so the initial value, built with the default enabled flag, shows until
     * biometricEnabled first emits.
     */
    val state: StateFlow<SecurityUiState> = appLock.biometricEnabled
        .map { SecurityUiState(appLock.biometric, it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, SecurityUiState(appLock.biometric))

    val lockState: StateFlow<LockState> get() = appLock.state

    fun setBiometricEnabled(enabled: Boolean) {
        viewModelScope.launch { appLock.setBiometricEnabled(enabled) }
    }
}
