package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Политика доступности ассистента для композиции; `null`, если её никто не предоставил.
 */
val LocalAssistantAvailability: ProvidableCompositionLocal<AssistantAvailabilityPolicy?> =
    staticCompositionLocalOf { null }
