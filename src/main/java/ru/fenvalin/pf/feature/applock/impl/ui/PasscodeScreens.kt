/*
 * Compose screens for the app-lock passcode flows: first setup, unlocking, changing and
 * re-confirming the code. Each screen collects a view model's state flow and renders a shared
 * digit pad, which keeps the typed digits locally and passes only a complete code to that model's
 * submit. Effects keyed on the state flags `done` and `finished` call the navigation callbacks
 * once those flags turn true. The change screen uses two view models in order: the current code is
 * confirmed first, then it is copied into the entry model before the new code is submitted. The
 * system biometric prompt opens from the unlock screen and only runs on Android 9 or later.
 */
package ru.fenvalin.pf.feature.applock.impl.ui

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.applock.api.BiometricAvailability
import ru.fenvalin.pf.feature.applock.api.PASSCODE_LENGTH

/**
 * Scrolls the screen to [maximum]; nothing happens while [maximum] is still `Int.MAX_VALUE`
 * (the scroll range has not been measured yet).
 */
private suspend fun scrollToMaximum(introductionScroll: ScrollState, maximum: Int) {
    if (maximum != Int.MAX_VALUE) {
        introductionScroll.scrollTo(maximum)
    }
}

/** Setting up the code: a new code, its repeat, then the biometric offer; [onDone] at the end. */
@Composable
fun PasscodeSetupScreen(onDone: () -> Unit, viewModel: PasscodeEntryViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Any availability other than NONE counts as an offer, so finishing the code leads to the
    // offer screen instead of straight to onDone.
    val offer = viewModel.biometric != BiometricAvailability.NONE
    // Keyed on both flags, so it re-runs when either changes: without biometrics `done` alone
    // finishes setup; with them only `finished`, set after the offer is answered, does.
    LaunchedEffect(state.done, state.finished) {
        if (state.finished || (state.done && !offer)) onDone()
    }
    // The early return swaps the whole setup column for the offer once the code is saved.
    if (state.done && offer) {
        BiometricOffer(viewModel.biometric, viewModel::answerBiometricOffer)
        return
    }
    val introductionScroll = rememberScrollState()
    // On a short screen the introduction scrolls away so the pad stays in view.
    LaunchedEffect(introductionScroll.maxValue) { scrollToMaximum(introductionScroll, introductionScroll.maxValue) }
    // The column scrolls with the same state whose maxValue feeds the effect above, so the jump
    // happens after the layout is measured.
    Column(Modifier.fillMaxSize().verticalScroll(introductionScroll).padding(PfTheme.dimens.space5)) {
        Text(
            "Код из $PASSCODE_LENGTH цифр защитит приложение: его спросим при каждом запуске.",
            color = PfTheme.colors.textMuted,
            style = PfTheme.type.body,
        )
        NewPasscodeEntry(state, viewModel::submit)
    }
}

/** The lock screen. */
@Composable
fun UnlockScreen(viewModel: UnlockViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val biometricOn by viewModel.biometricEnabled.collectAsStateWithLifecycle(false)
    // The flow starts as false, so the prompt and its link stay hidden until the enabled flag is
    // emitted as true.
    val biometric = viewModel.biometric.takeIf { biometricOn } ?: BiometricAvailability.NONE
    val context = LocalContext.current
    // Keyed on the effective availability, so the prompt opens by itself once when biometrics are
    // available and enabled, not on every recomposition.
    LaunchedEffect(biometric) {
        if (biometric != BiometricAvailability.NONE) showBiometricPrompt(context, viewModel::biometricSucceeded)
    }
    PasscodePad("Введите код", state.error, AppLockTags.UNLOCK, viewModel::submit) {
        if (biometric != BiometricAvailability.NONE) {
            // Lets the user reopen the prompt after dismissing it.
            PfLink(biometricTitle(biometric), { showBiometricPrompt(context, viewModel::biometricSucceeded) })
        }
        PfLink("Забыли код?", viewModel::forgot, Modifier.testTag(AppLockTags.UNLOCK_FORGOT))
    }
}

/** Changing the code: the current one first, then the new one and its repeat. */
@Composable
fun ChangePasscodeScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    confirm: ConfirmPasscodeViewModel = hiltViewModel(),
    entry: PasscodeEntryViewModel = hiltViewModel(),
) {
    val confirmState by confirm.state.collectAsStateWithLifecycle()
    val entryState by entry.state.collectAsStateWithLifecycle()
    // Only the entry model's `done` leaves the screen; the confirm model's `done` only swaps which
    // pad is shown.
    LaunchedEffect(entryState.done) { if (entryState.done) onDone() }
    Column(Modifier.fillMaxSize()) {
        PfPageHeader("Смена кода", onBack)
        if (!confirmState.done) {
            PasscodePad("Введите текущий код", confirmState.error, AppLockTags.CHANGE, confirm::submit)
        } else {
            // Runs after each composition of this branch and copies the confirmed code into
            // `entry.current` before any new code can be submitted. If `current` stayed null, the
            // entry model would call setup instead of change with the old code.
            SideEffect { entry.current = confirm.confirmed }
            NewPasscodeEntry(entryState, entry::submit)
        }
    }
}

/** Confirms who is there with the code; [onConfirmed] once it is right. */
@Composable
fun ConfirmPasscodeScreen(
    onConfirmed: () -> Unit,
    onBack: () -> Unit,
    viewModel: ConfirmPasscodeViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // onConfirmed fires once, when `done` turns true after a correct code.
    LaunchedEffect(state.done) { if (state.done) onConfirmed() }
    Column(Modifier.fillMaxSize()) {
        PfPageHeader("Подтверждение", onBack)
        PasscodePad("Введите код", state.error, AppLockTags.CONFIRM, viewModel::submit) {
            PfLink("Забыли код?", viewModel::forgot, Modifier.testTag(AppLockTags.CONFIRM_FORGOT))
        }
    }
}

@Composable
private fun NewPasscodeEntry(state: PasscodeUiState, onCode: (String) -> Unit) {
    // The two branches use different tags, and the pad's saved digits are keyed by tag, so moving
    // to the repeat step starts from an empty entry.
    if (state.repeat) {
        PasscodePad("Повторите код", state.error, AppLockTags.SETUP_REPEAT, onCode)
    } else {
        PasscodePad("Придумайте код", state.error, AppLockTags.SETUP, onCode)
    }
}

/** Dots for the digits entered, a message line and the digit pad; a full code goes to [onCode]. */
@Composable
private fun PasscodePad(
    title: String,
    message: String?,
    tag: String,
    onCode: (String) -> Unit,
    footer: @Composable () -> Unit = {},
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // Kept across configuration changes but reset whenever the tag changes, so digits typed on one
    // step never carry over to the next.
    var code by rememberSaveable(tag) { mutableStateOf("") }
    Column(
        Modifier.fillMaxWidth().padding(d.space5).testTag(tag),
        verticalArrangement = Arrangement.spacedBy(d.space4),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = c.text, style = PfTheme.type.title2)
        Row(horizontalArrangement = Arrangement.spacedBy(d.space3)) {
            // Dot `i` is filled while `i < code.length`: with two digits typed, the first two dots
            // use the accent colour.
            repeat(PASSCODE_LENGTH) { i ->
                Box(Modifier.size(14.dp).background(if (i < code.length) c.accent else c.border, CircleShape))
            }
        }
        // An empty Text still takes up a line, so an error message appearing does not move the
        // pad.
        Text(message.orEmpty(), color = c.danger, style = PfTheme.type.caption)
        // Twelve keys chunked by three make four rows; the empty key is a blank cell whose click
        // is disabled.
        listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫").chunked(3).forEach { keys ->
            Row(horizontalArrangement = Arrangement.spacedBy(d.space4)) {
                keys.forEach { key ->
                    Box(
                        Modifier.size(d.touch + d.space4).clickable(enabled = key.isNotEmpty()) {
                            // Backspace on an empty code stays empty. A digit is appended while
                            // the code is still short. The digit that completes the code sends
                            // `code + key` to onCode and clears the entry: with a length of 4,
                            // "123" plus "4" gives 3 + 1 < 4, which is false, so onCode("1234") is
                            // called and the dots empty.
                            code = when {
                                key == "⌫" -> code.dropLast(1)
                                code.length + 1 < PASSCODE_LENGTH -> code + key
                                else -> "".also { onCode(code + key) }
                            }
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(key, color = c.text, style = PfTheme.type.title1)
                    }
                }
            }
        }
        // Extra links go under the keypad; the default is nothing.
        footer()
    }
}

@Composable
private fun BiometricOffer(kind: BiometricAvailability, onAnswer: (Boolean) -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(PfTheme.dimens.space5).testTag(AppLockTags.BIOMETRIC_OFFER),
        verticalArrangement = Arrangement.spacedBy(PfTheme.dimens.space4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("${biometricTitle(kind)}?", color = PfTheme.colors.text, style = PfTheme.type.title2)
        Text("Код останется: его можно ввести вместо биометрии.", color = PfTheme.colors.textMuted, style = PfTheme.type.body)
        // True asks the model to enable biometrics and then marks the offer finished; "Не сейчас"
        // only marks it finished.
        PfButton(
            "Включить",
            { onAnswer(true) },
            Modifier.testTag(AppLockTags.BIOMETRIC_ENABLE),
            variant = ButtonVariant.PRIMARY,
            fullWidth = true,
        )
        PfButton("Не сейчас", { onAnswer(false) }, Modifier.testTag(AppLockTags.BIOMETRIC_SKIP), fullWidth = true)
    }
}

/**
 * Every kind other than FACE, NONE included, gets the fingerprint wording.
 */
internal fun biometricTitle(kind: BiometricAvailability): String =
    if (kind == BiometricAvailability.FACE) "Входить по лицу" else "Входить по отпечатку"

/** The system biometric prompt (Android 9+); [onSuccess] once the user is recognised. */
private fun showBiometricPrompt(context: Context, onSuccess: () -> Unit) {
    // Below Android 9 it returns without a prompt, onSuccess is never called and the pad stays the
    // way in.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
    // Context.mainExecutor exists only from API 28, which is why the version check comes first;
    // both the button and the callback run on the main thread.
    val executor = context.mainExecutor
    BiometricPrompt.Builder(context)
        .setTitle("Вход в приложение")
        .setNegativeButton("Ввести код", executor) { _, _ -> }
        .build()
        .authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
            // Only success is handled; failed attempts and errors use the base callback's empty
            // methods, leaving the code pad as the fallback.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
        })
}
