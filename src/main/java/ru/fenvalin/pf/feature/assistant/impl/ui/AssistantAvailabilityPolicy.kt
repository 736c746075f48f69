package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Входная точка ассистента: хранит, доступен ли он, и публикует это состояние потоком.
 */
class AssistantAvailabilityPolicy(
    initiallyEnabled: Boolean,
) : ViewModel() {
    private val _enabled = MutableStateFlow(initiallyEnabled)
    /**
     * Exposed read-only, so only enter can change availability after construction.
     */
    val enabled: StateFlow<Boolean> = _enabled

    /**
     * Включённый флаг открывает ассистент; выключенный флаг здесь его не закрывает.
     * Возвращает текущую доступность.
     */
    fun enter(flagEnabled: Boolean): Boolean {
        // Enabling works one way. After one enter(true), every later call returns true.
        if (flagEnabled) {
            _enabled.value = true
        }
        return _enabled.value
    }
}
