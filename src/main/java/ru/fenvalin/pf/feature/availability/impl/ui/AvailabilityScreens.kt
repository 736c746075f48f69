package ru.fenvalin.pf.feature.availability.impl.ui

import androidx.compose.runtime.Composable

/**
 * Composable host UI фичи недоступности: рисует [Overlay] при закрытом
 * [ru.fenvalin.pf.core.common.availability.ServiceGate].
 */
interface AvailabilityScreens {
    /**
     * Полноэкранное перекрытие (обновление / техработы) или ничего, когда
     * [ru.fenvalin.pf.core.common.availability.ServiceGate] открыт.
     */
    @Composable
    fun Overlay()

}
