package ru.fenvalin.pf.feature.applock.impl.ui

import ru.fenvalin.pf.feature.applock.api.BiometricAvailability

/** Biometric availability and whether biometric unlock is enabled. */
data class SecurityUiState(
    val biometric: BiometricAvailability = BiometricAvailability.NONE,
    val biometricEnabled: Boolean = false,
)
