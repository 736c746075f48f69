/*
 * Copies each biometric-enabled value from the app lock into the profile state's biometricEnabled
 * field.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BiometricEnabledCollector(private val viewModel: ProfileViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(on: Boolean) {
        viewModel._state.update { it.copy(biometricEnabled = on) }
    }
}
