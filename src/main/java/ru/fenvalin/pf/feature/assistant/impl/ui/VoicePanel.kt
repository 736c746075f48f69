/*
 * Shows a card for the assistant's voice input whenever its phase is not idle, and picks the icon,
 * texts, level bar and buttons from that phase. The title and description come from VoiceTexts. A
 * polite live region lets accessibility services announce changes to them. Every button tap goes
 * straight to the caller's callbacks, and the panel keeps no state of its own.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

@Composable
fun VoicePanel(
    state: VoiceState,
    onFinish: () -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    retryEnabled: Boolean = true,
) {
    // Returning early emits nothing, so an idle panel takes up no space in the parent layout.
    if (state.phase == VoicePhase.IDLE) return
    val colors = PfTheme.colors
    val dimen = PfTheme.dimens
    PfCard(modifier = Modifier.padding(horizontal = dimen.space5, vertical = dimen.space2).testTag("assistant.voice.panel")) {
        Row(horizontalArrangement = Arrangement.spacedBy(dimen.space3), verticalAlignment = Alignment.CenterVertically) {
            PfIcon(
                name = if (state.phase == VoicePhase.ERROR) "alert-triangle" else "mic",
                contentDescription = null,
                size = 32.dp,
                tint = colors.accent,
                modifier = Modifier.background(colors.accentSoft, RoundedCornerShape(dimen.radiusMd)).padding(dimen.space3),
            )
            // weight(1f) gives the text column all the width left beside the 32 dp icon.
            Column(Modifier.weight(1f).semantics { liveRegion = LiveRegionMode.Polite }) {
                // The test tag follows the lowercased phase name, so LISTENING yields
                // "assistant.voice.listening".
                Text(VoiceTexts.title(state), modifier = Modifier.testTag("assistant.voice.${state.phase.name.lowercase()}"), style = PfTheme.type.title2)
                Text(VoiceTexts.description(state), color = colors.textMuted, style = PfTheme.type.caption)
            }
        }
        if (state.phase == VoicePhase.LISTENING) {
            // The lambda form reads state.level at draw time, and Material3 treats it as a
            // fraction between 0 and 1.
            LinearProgressIndicator(
                progress = { state.level },
                modifier = Modifier.fillMaxWidth().padding(vertical = dimen.space3).height(6.dp).testTag("assistant.voice.level"),
                color = colors.accent,
                trackColor = colors.accentSoft,
            )
        }
        // Each button has weight 1, so two buttons split the row in half and the cancel button
        // alone fills it.
        Row(Modifier.fillMaxWidth().padding(top = dimen.space3), horizontalArrangement = Arrangement.spacedBy(dimen.space2)) {
            if (state.phase == VoicePhase.LISTENING) {
                PfButton("Завершить", onFinish, Modifier.weight(1f).testTag("assistant.voice.finish"), variant = ButtonVariant.PRIMARY)
            } else if (state.phase == VoicePhase.ERROR) {
                // Retry appears only in the error phase, and retryEnabled can disable it without
                // hiding it.
                PfButton("Повторить", onRetry, Modifier.weight(1f).testTag("assistant.voice.retry"), enabled = retryEnabled)
            }
            // The cancel button is present in every non-idle phase. Its label depends on
            // state.active, but both labels call onCancel.
            PfButton(if (state.active) "Отмена" else "Закрыть", onCancel, Modifier.weight(1f).testTag("assistant.voice.cancel"))
        }
    }
}
