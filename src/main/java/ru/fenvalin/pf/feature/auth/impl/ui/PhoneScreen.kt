/*
 * Phone sign-in screen, plus two helpers shared by the other auth screens: `AuthColumn` and
 * `openUrl`. The screen shows an optional notice explaining why the last session ended, a masked
 * phone input, the age and personal-data checkboxes, the consent document link with its refresh
 * controls, any errors, and the continue button. Every input goes to `PhoneViewModel`. Navigation
 * happens only through the `GoToCall` event, which is consumed before `onGoToCall` is called.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCheckbox
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Sign-in by number; [reason] is why the last session ended. */
@Composable
internal fun PhoneScreen(reason: String?, onGoToCall: () -> Unit, vm: PhoneViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val event by vm.events.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on `vm`, so this runs once per view model and does not run again if `reason` changes
    // later; a null reason adds no notice.
    LaunchedEffect(vm) { vm.showReason(reason) }
    // Only `GoToCall` is acted on. It is consumed first so that a recomposition during navigation
    // cannot trigger a second `onGoToCall`.
    LaunchedEffect(event) {
        if (event == PhoneEvent.GoToCall) {
            vm.consumeEvent()
            onGoToCall()
        }
    }
    AuthColumn(AuthTags.PHONE) {
        Text("Вход", color = PfTheme.colors.text, style = PfTheme.type.title1)
        Text(
            "Введите номер — попросим позвонить на бесплатный номер, звонок сбросится сам",
            color = PfTheme.colors.textMuted,
            style = PfTheme.type.lead,
        )
        state.notice?.let { PfNotice(text = it, tone = NoticeTone.INFO, modifier = Modifier.testTag(AuthTags.PHONE_NOTICE)) }
        // The view model replaces every edit with `edit.digits` and its computed selection. The
        // mask exists only visually, through `PhoneMaskTransformation`, so the stored value and
        // the cursor positions both refer to the digits.
        OutlinedTextField(
            value = state.input,
            onValueChange = vm::onInput,
            modifier = Modifier.fillMaxWidth().testTag(AuthTags.PHONE_INPUT),
            label = { Text("Номер телефона") },
            placeholder = { Text("+7 900 000-00-00") },
            visualTransformation = PhoneMaskTransformation,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
        )
        PfCheckbox(
            checked = state.ageConfirmed,
            onCheckedChange = vm::setAgeConfirmed,
            label = "Мне исполнилось 18 лет",
            modifier = Modifier.testTag(AuthTags.PHONE_AGE),
        )
        PfCheckbox(
            checked = state.pdConsentAccepted,
            onCheckedChange = vm::setPdConsentAccepted,
            label = "Даю согласие на обработку персональных данных",
            modifier = Modifier.testTag(AuthTags.PHONE_CONSENT),
        )
        // The document link is drawn only after a document has been loaded.
        state.document?.let { document ->
            PfLink(document.title, { openUrl(context, document.url) }, Modifier.testTag(AuthTags.PHONE_DOCUMENT))
        }
        // The refresh block appears after a load failure, or when a newer consent must be read
        // even though loading succeeded; in the second case the fallback notice text is used.
        if (state.documentError != null || state.documentRefreshRequired) {
            // If there is no structured presentation, the plain notice shows `documentError`, or
            // the generic prompt when that is null.
            state.documentErrorPresentation?.let { ErrorMessage(it, state.documentError.orEmpty()) }
                ?: PfNotice(text = state.documentError ?: "Ознакомьтесь с обновлённым согласием", tone = NoticeTone.WARNING)
            PfButton(
                text = state.documentRetryText ?: "Обновить документ",
                onClick = vm::refreshDocument,
                modifier = Modifier.testTag(AuthTags.PHONE_DOCUMENT_REFRESH),
                retryReady = state.documentRefreshReady,
                busy = state.documentBusy,
            )
        }
        // `error` carries plain text, either validation or rate-limit wording, while
        // `errorPresentation` carries every other request failure. The two are set together on
        // each attempt.
        state.error?.let { PfNotice(text = it, tone = NoticeTone.WARNING, live = true) }
        state.errorPresentation?.let { ErrorMessage(it, "Не получилось запросить звонок") }
        // The view model offers a restart when the pending request's key can no longer be replayed
        // or the gate requires a new intent.
        if (state.restartAvailable) {
            PfLink("Начать заново", vm::restart, Modifier.testTag(AuthTags.PHONE_RESTART))
        }
        PfButton(
            text = "Продолжить",
            onClick = vm::submit,
            modifier = Modifier.testTag(AuthTags.PHONE_SUBMIT),
            variant = ButtonVariant.PRIMARY,
            fullWidth = true,
            retryReady = state.retryReady,
            busy = state.busy,
            busyText = "Запрашиваем…",
        )
    }
}

/** The scrolling column every auth screen is laid out in, tagged [tag]. */
@Composable
internal fun AuthColumn(tag: String, content: @Composable ColumnScope.() -> Unit) {
    // Order matters here. The insets padding sits outside `verticalScroll`, so the viewport stays
    // clear of the navigation bar, while the inner padding sits inside the scroll and moves with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(PfInsets.navigationBars)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = PfTheme.dimens.space5, vertical = PfTheme.dimens.space6)
            .testTag(tag),
        verticalArrangement = Arrangement.spacedBy(PfTheme.dimens.space4),
        content = content,
    )
}

/**
 * The URL is opened in a Custom Tab. `Uri.parse` does no validation, and any failure is absorbed
 * by `runCatching`.
 */
internal fun openUrl(context: Context, url: String) {
    // A failed open leaves the user on the screen.
    runCatching { CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url)) }
}
