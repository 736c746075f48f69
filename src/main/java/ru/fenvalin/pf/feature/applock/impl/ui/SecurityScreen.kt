/*
 * Renders the security settings list from two view-model flows. The lock state decides whether the
 * code row offers setup or change, and the UI state supplies biometric availability and the switch
 * value. The biometric row appears only when a code exists and the device reports some biometric,
 * and toggling it goes straight to the view model.
 */
package ru.fenvalin.pf.feature.applock.impl.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.PfListRow
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.feature.applock.api.BiometricAvailability
import ru.fenvalin.pf.feature.applock.api.LockState

/** Security settings: set up or change the code; biometric unlock once a code is set. */
@Composable
fun SecurityScreen(
    onBack: () -> Unit,
    onSetup: () -> Unit,
    onChange: () -> Unit,
    viewModel: SecurityViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lock by viewModel.lockState.collectAsStateWithLifecycle()
    // Every LockState except NotConfigured counts as having a code, so the row switches to change
    // mode.
    val configured = lock != LockState.NotConfigured
    Column(Modifier.fillMaxSize().testTag(AppLockTags.SECURITY)) {
        PfPageHeader("Безопасность", onBack)
        PfListRow(
            title = if (configured) "Сменить код" else "Установить код",
            modifier = Modifier.testTag(AppLockTags.SECURITY_CHANGE),
            onClick = if (configured) onChange else onSetup,
        )
        // Hidden when biometrics report NONE, even if biometricEnabled is stored as true.
        if (configured && state.biometric != BiometricAvailability.NONE) {
            PfListRow(
                title = biometricTitle(state.biometric),
                switchChecked = state.biometricEnabled,
                onSwitch = viewModel::setBiometricEnabled,
            )
        }
    }
}
