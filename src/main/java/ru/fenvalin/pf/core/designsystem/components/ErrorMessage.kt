/*
 * Shows an ErrorPresentation as a PfNotice whose test tag, tone and bold weight all follow its
 * severity. For connection failures the text and title come from connectionFailureTexts. Otherwise
 * the text comes from presentation.textOrFallback and there is no title. When onRetry is given, a
 * retry link is attached as the notice action.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.ErrorSeverity

@Composable
fun ErrorMessage(
    presentation: ErrorPresentation,
    fallback: String,
    modifier: Modifier = Modifier,
    legacySafeText: String? = null,
    // When present, renders an in-place Retry link.
    onRetry: (() -> Unit)? = null,
    retryModifier: Modifier = Modifier,
) {
    // Connection failures take their copy from the environment, not from the exception.
    val connection = if (presentation.connectionFailure) connectionFailureTexts() else null
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Non-connection failures get a null title.
        val title = connection?.title
        // Fallback "A" and hint "B" give "A\nB". legacySafeText is ignored on this branch.
        val text = if (connection != null) "$fallback\n${connection.hint}" else
            presentation.textOrFallback(fallback, legacySafeText)
        val tag = when (presentation.severity) {
            ErrorSeverity.INFO -> ErrorMessageTags.INFO
            ErrorSeverity.WARNING -> ErrorMessageTags.WARNING
            ErrorSeverity.ERROR -> ErrorMessageTags.ERROR
        }
        val tone = when (presentation.severity) {
            ErrorSeverity.INFO -> NoticeTone.INFO
            ErrorSeverity.WARNING -> NoticeTone.WARNING
            ErrorSeverity.ERROR -> NoticeTone.ERROR
        }
        // Only ERROR severity makes the text bold.
        val isError = presentation.severity == ErrorSeverity.ERROR
        // The caller's modifier sits on the Box, while the notice carries only the severity test
        // tag.
        PfNotice(
            text = text,
            modifier = Modifier.testTag(tag),
            tone = tone,
            title = title,
            bold = isError,
            action = onRetry?.let { retry ->
                @Composable { PfNoticeLink("Повторить", onClick = retry, modifier = retryModifier) }
            },
        )
    }
}
