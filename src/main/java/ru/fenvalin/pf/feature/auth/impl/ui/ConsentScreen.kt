/*
 * Registration step for a verified new number: a summary of stored data, links to the terms and
 * the privacy policy, a terms checkbox and a register button. The checkbox value lives only in
 * this composable and is passed to `vm.register` on each tap, so the view model decides whether
 * anything is sent. When the state is expired or replay is unavailable, the submit path is
 * replaced by a warning and a start-over button that calls `onStartOver`.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.common.LegalLinks
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCheckbox
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Registration of a new number; [onStartOver] returns to the number when it can't go on. */
@Composable
internal fun ConsentScreen(onStartOver: () -> Unit, vm: ConsentViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    // `rememberSaveable` keeps the tick across configuration changes and saved-state restoration.
    // The value starts unticked and is not part of the view model's state, which is why `register`
    // receives it as an argument.
    var accepted by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    AuthColumn(AuthTags.CONSENT) {
        Text("Регистрация", color = PfTheme.colors.text, style = PfTheme.type.title1)
        Text("Номер ${state.phoneDisplay} подтверждён", color = PfTheme.colors.textMuted, style = PfTheme.type.lead)
        StoredDataSummary()
        // `openUrl` ignores failures, so a link that cannot open leaves the user on this screen.
        PfLink("Условия использования", { openUrl(context, LegalLinks.TERMS) }, Modifier.testTag(AuthTags.CONSENT_TERMS))
        PfLink("Политика конфиденциальности", { openUrl(context, LegalLinks.PRIVACY) }, Modifier.testTag(AuthTags.CONSENT_PRIVACY))
        PfCheckbox(
            checked = accepted,
            onCheckedChange = { accepted = it },
            label = "Принимаю условия и политику конфиденциальности",
            modifier = Modifier.testTag(AuthTags.CONSENT_CHECKBOX),
            error = state.formError,
        )
        // Either flag means this registration cannot be sent again from here, so only starting
        // over is offered and the submit button is not drawn.
        if (state.expired || state.replayUnavailable) {
            PfNotice(text = "Подтвердите номер заново", tone = NoticeTone.WARNING)
            PfButton("Начать заново", onStartOver, variant = ButtonVariant.PRIMARY, fullWidth = true)
        } else {
            // A null presentation draws nothing here; validation text for an unticked box is shown
            // on the checkbox through `formError` instead.
            state.errorPresentation?.let { ErrorMessage(it, "Не получилось зарегистрироваться") }
            PfButton(
                text = "Зарегистрироваться",
                onClick = { vm.register(accepted) },
                modifier = Modifier.testTag(AuthTags.CONSENT_SUBMIT),
                variant = ButtonVariant.PRIMARY,
                fullWidth = true,
                retryReady = state.retryReady,
                busy = state.busy,
                busyText = "Регистрируем…",
            )
        }
    }
}
