/*
 * Picks the unavailability screen to draw from the ServiceGate state held by
 * AvailabilityViewModel. Overlay reads the gate, checking and canCheck flows and branches on the
 * gate. It shows nothing when the gate is open, the update screen for UpdateRequired, and the
 * maintenance screen for Maintenance, wiring intent helpers and checkNow in as callbacks.
 */
package ru.fenvalin.pf.feature.availability.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import javax.inject.Inject
import ru.fenvalin.pf.core.common.availability.ServiceGate

/**
 * [AvailabilityScreens] impl: выбирает экран по состоянию [ServiceGate].
 */
class AvailabilityScreensImpl @Inject constructor() : AvailabilityScreens {
    @Composable
    override fun Overlay() {
        // The view model comes from Hilt and is scoped to the current ViewModelStoreOwner.
        val vm = hiltViewModel<AvailabilityViewModel>()
        // Collection is lifecycle-aware and pauses while the lifecycle is below STARTED.
        val gate by vm.gate.state.collectAsStateWithLifecycle()
        val checking by vm.checking.collectAsStateWithLifecycle()
        val canCheck by vm.canCheck.collectAsStateWithLifecycle()
        val ctx = LocalContext.current
        when (val g = gate) {
            // An open gate draws nothing, so the overlay takes no space over the app.
            ServiceGate.State.Open -> Unit
            is ServiceGate.State.UpdateRequired -> {
                // Keyed on ctx, the lambdas keep the same identity across recompositions until the
                // context changes.
                val onUpdate = remember(ctx) { { openAppPage(ctx) } }
                val onSupport = remember(ctx) { { writeToSupport(ctx, "Обновление приложения") } }
                UpdateContent(onUpdate, onSupport, g.presentation)
            }
            is ServiceGate.State.Maintenance -> {
                // A method reference keyed on vm gives a stable callback for the check button.
                val onCheckNow = remember(vm) { vm::checkNow }
                val onContact = remember(ctx) { { writeToSupport(ctx, "Технические работы") } }
                MaintenanceContent(g.until, checking, onCheckNow, onContact, g.presentation, canCheck)
            }
        }
    }

}
