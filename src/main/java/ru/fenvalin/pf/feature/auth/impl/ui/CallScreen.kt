/*
 * Renders the call-back step: the number the user must call from, the number to dial, a dial
 * button and a status line driven by the view model's call phase. While the screen is composed the
 * view model is kept watching, from `watch()` on entry to `stopWatching()` on dispose. One-shot
 * events from `vm.events` are cleared and then passed to `onEvent`. Outside the waiting and
 * checking phases a retry button appears, and its action depends on the phase and on
 * `newIntentRequired`.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** The number to call and the wait for the call to be seen. */
@Composable
internal fun CallScreen(
    onEvent: (CallEvent) -> Unit,
    onChangeNumber: () -> Unit,
    vm: CallViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val event by vm.events.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on `vm`, so watching starts once per view model rather than on every recomposition,
    // and it stops when the screen leaves composition.
    DisposableEffect(vm) {
        vm.watch()
        onDispose { vm.stopWatching() }
    }
    // The event is consumed before `onEvent` runs, so a recomposition caused by navigation cannot
    // deliver it a second time; a null event does nothing.
    LaunchedEffect(event) {
        event?.let {
            vm.consumeEvent()
            onEvent(it)
        }
    }
    AuthColumn(AuthTags.CALL) {
        Text("Позвоните с номера ${state.phoneDisplay}", color = PfTheme.colors.text, style = PfTheme.type.title1)
        Text(state.callbackNumber, color = PfTheme.colors.text, style = PfTheme.type.title2)
        // `onDialOpened` is reported before the dialer is started, and a failed launch is
        // swallowed by `runCatching`, which leaves the screen unchanged.
        PfButton(
            text = "Позвонить",
            onClick = {
                vm.onDialOpened()
                runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${state.callbackNumber}"))) }
            },
            modifier = Modifier.testTag(AuthTags.CALL_DIAL),
            variant = ButtonVariant.PRIMARY,
            fullWidth = true,
        )
        when (state.phase) {
            // In `WAITING` with no `waitUntil`, no status line is drawn.
            CallPhase.WAITING -> state.waitUntil?.let {
                Text("Ждём звонка до $it", Modifier.testTag(AuthTags.CALL_WAIT), color = PfTheme.colors.textMuted, style = PfTheme.type.body)
            }
            CallPhase.CHECKING -> Text("Проверяем звонок…", color = PfTheme.colors.textMuted, style = PfTheme.type.body)
            CallPhase.EXPIRED -> PfNotice(text = "Время на звонок вышло", tone = NoticeTone.WARNING)
            CallPhase.LOCKED -> PfNotice(text = state.lockText ?: "Слишком много попыток", tone = NoticeTone.WARNING)
            // A structured error presentation takes precedence. Without one, the notice asks for a
            // new call when replay is unavailable and otherwise reports no connection.
            CallPhase.OFFLINE, CallPhase.ERROR -> state.errorPresentation?.let { ErrorMessage(it, "Не получилось проверить звонок") }
                ?: PfNotice(text = if (state.replayUnavailable) "Запросите звонок заново" else "Нет связи", tone = NoticeTone.WARNING)
        }
        // The retry button is shown in every phase except waiting and checking.
        if (state.phase != CallPhase.WAITING && state.phase != CallPhase.CHECKING) {
            // `EXPIRED`, or any phase with `newIntentRequired`, starts a fresh call request; every
            // other case repeats the current check through `retry`.
            PfButton(
                text = if (state.phase == CallPhase.EXPIRED) "Запросить звонок ещё раз" else "Повторить",
                onClick = if (state.phase == CallPhase.EXPIRED || state.newIntentRequired) vm::requestAgain else vm::retry,
                modifier = Modifier.testTag(AuthTags.CALL_RETRY),
                retryReady = state.retryReady,
                busy = state.busy,
            )
        }
        PfLink("Изменить номер", onChangeNumber, Modifier.testTag(AuthTags.CALL_CHANGE_NUMBER))
    }
}
