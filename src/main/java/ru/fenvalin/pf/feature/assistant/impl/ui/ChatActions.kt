/*
 * Bundles the chat screen's callbacks into one object so they can be passed together; the last
 * five have defaults, so callers may leave them out.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.runtime.Stable
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.OperationsFilter

/**
 * onRefresh defaults to the onReload callback, so refresh and reload do the same thing unless
 * onRefresh is set separately.
 */
@Stable
class ChatActions(
    val onBack: () -> Unit,
    val onReload: () -> Unit,
    val onLoadOlder: () -> Unit,
    val onRetryAnswer: (String) -> Unit,
    val onRetryAfterFailure: () -> Unit,
    val onDraft: (String) -> Unit,
    val onSend: () -> Unit,
    val onVoice: () -> Unit,
    val onOpenSearch: (OperationsFilter) -> Unit,
    val onOpenAnalytics: (AnalyticsParams) -> Unit,
    val onStartNewRequest: () -> Unit = {},
    val onOpenConsent: () -> Unit = {},
    val onRefresh: () -> Unit = onReload,
    val onVoiceFinish: () -> Unit = {},
    val onVoiceCancel: () -> Unit = {},
)
