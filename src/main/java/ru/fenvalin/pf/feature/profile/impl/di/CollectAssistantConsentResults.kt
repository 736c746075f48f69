package ru.fenvalin.pf.feature.profile.impl.di

import androidx.lifecycle.SavedStateHandle

/**
 * Передаёт [onGranted] каждое согласие, которое экран согласия вернул под ключом
 * "assistant.consent", и стирает ключ, чтобы результат не пришёл дважды.
 */
internal suspend fun collectAssistantConsentResults(handle: SavedStateHandle, onGranted: () -> Unit) {
    handle.getStateFlow<String?>(CONSENT_RESULT, null).collect { result ->
        if (result == null) return@collect
        handle[CONSENT_RESULT] = null
        if (result == "true") onGranted()
    }
}

private const val CONSENT_RESULT = "assistant.consent"
