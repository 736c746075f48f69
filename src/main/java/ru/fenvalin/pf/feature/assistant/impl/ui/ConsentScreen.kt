/*
 * Builds the AI assistant consent screen. AiConsentScreen collects the view model's state, wraps
 * its methods in remembered callbacks and passes everything to AiConsentContent. AiConsentContent
 * takes no view model and lays out the explanation, the data card, the document link, a
 * daily-limit notice, the consent checkbox, any error, and a submit button. The state's
 * documentRefreshRequired flag decides whether that button refreshes the document or grants
 * consent. When granted turns true, an effect hands control back through onGranted. DataList draws
 * a heading and then one icon row for each string it is given.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.material3.Text
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfCheckbox
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Pre-ask consent for the AI assistant. Calls [onGranted] once consent is granted.
 */
@Composable
fun AiConsentScreen(
    onBack: () -> Unit,
    onGranted: () -> Unit,
    vm: AiConsentViewModel = hiltViewModel(),
) {
    // The state is collected only while the lifecycle is at least STARTED, so the screen can miss
    // updates while it is in the background and catch up when it resumes.
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on the granted flag, so the effect reruns only when the flag changes. If granted is
    // already true on first composition, onGranted fires at once. If the flag turns false and then
    // true again, onGranted fires a second time.
    LaunchedEffect(state.granted) {
        if (state.granted) onGranted()
    }
    // The bound reference is remembered per vm instance, so child composables get the same lambda
    // on every recomposition and do not recompose because of a new callback.
    val onAccepted = remember(vm) { vm::setAccepted }
    // Rebuilt only when the context changes. runCatching discards any exception from parsing the
    // URL or launching the Custom Tab, for example when no app can open it, so such a tap quietly
    // does nothing.
    val onOpenDocument: (ConsentDocument) -> Unit = remember(context) {
        { document ->
            runCatching {
                CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(context, Uri.parse(document.url))
            }
        }
    }
    val onGrant = remember(vm) { vm::grant }
    val onRefreshDocument = remember(vm) { vm::refreshDocument }
    // onBack is passed through unchanged, so the header arrow and the "not now" link both call the
    // caller's back handler.
    AiConsentContent(state, onBack, onAccepted, onOpenDocument, onGrant, onRefreshDocument)
}

/**
 * onRefreshDocument defaults to a no-op, so a caller that leaves it out gets a refresh button that
 * does nothing when documentRefreshRequired is true.
 */
@Composable
fun AiConsentContent(
    state: AiConsentUiState,
    onBack: () -> Unit,
    onAccepted: (Boolean) -> Unit,
    onOpenDocument: (ConsentDocument) -> Unit,
    onGrant: () -> Unit,
    onRefreshDocument: () -> Unit = {},
) {
    val d = PfTheme.dimens
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(PfInsets.navigationBars)
            .testTag("assistant.consent"),
    ) {
        PfPageHeader(title = "Помощник", onBack = onBack)
        // maxHeight here is the space left below the page header, because the weight gives this
        // box all the remaining height of the outer column.
        BoxWithConstraints(Modifier.weight(1f)) {
            val viewport = maxHeight
            // heightIn(min = viewport) comes after verticalScroll, so the column is at least one
            // screen tall and still scrolls when its content is taller. That minimum lets the
            // weighted spacer below push the button to the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = viewport)
                    .padding(horizontal = d.space5, vertical = d.space4),
            ) {
                Text("Прежде чем спросить", color = PfTheme.colors.text, style = PfTheme.type.title1)
                Text(
                    "Данные уходят, только когда вы задаёте вопрос, и только те, что нужны для ответа. Помощник передаёт их нейросети Alice AI от Яндекса",
                    modifier = Modifier.padding(top = d.space1),
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.lead,
                )
                Spacer(Modifier.height(d.space6))
                PfCard {
                    ConsentItemsContent(d)
                }
                Spacer(Modifier.height(d.space3))
                Text(
                    "Распознаваемые телефоны, email, полные номера карт и счетов маскируем. Имена и другие личные сведения в свободном тексте могут остаться — полного обезличивания это не гарантирует",
                    color = PfTheme.colors.textMuted,
                    style = PfTheme.type.caption,
                )
                Spacer(Modifier.height(d.space1))
                // The click does nothing while state.document is null, so the link only works once
                // a document has loaded.
                PfLink(
                    text = "Как помощник использует данные",
                    onClick = { state.document?.let(onOpenDocument) },
                    modifier = Modifier.testTag("assistant.consent.document"),
                )
                Spacer(Modifier.height(d.space3))
                PfNotice(
                    text = "5 вопросов в день. Новые — в 00:00 по Москве",
                    tone = NoticeTone.INFO,
                    iconKey = "clock",
                )
                Spacer(Modifier.height(d.space5))
                Column(modifier = Modifier.testTag("assistant.consent.body")) {
                    PfCheckbox(
                        checked = state.accepted,
                        onCheckedChange = onAccepted,
                        label = "Даю согласие на передачу этих данных помощнику",
                        modifier = Modifier.testTag("assistant.consent.checkbox"),
                        error = state.error,
                    )
                    // This block appears only when formError is non-null. A structured
                    // errorPresentation takes priority and uses formError as its fallback text;
                    // otherwise the raw text appears as a warning notice.
                    state.formError?.let { err ->
                        Spacer(Modifier.height(d.space3))
                        val presentation = state.errorPresentation
                        if (presentation != null) {
                            ErrorMessage(
                                presentation = presentation,
                                fallback = err,
                            )
                        } else {
                            PfNotice(
                                text = err,
                                tone = NoticeTone.WARNING,
                                live = true,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(d.space6))
                // The weighted spacer takes whatever height the fixed spacer above leaves over
                // inside the minimum height. On a tall screen with short content it pins the
                // button and the link to the bottom; once the content overflows, it shrinks to
                // nothing.
                Spacer(Modifier.weight(1f))
                // documentRefreshRequired switches four things together: the label, the action,
                // the retry-readiness source and the busy text. For example, when it is true the
                // button reads "Обновить документ", calls onRefreshDocument and follows
                // documentRefreshReady. The busy flag is shared by both modes.
                PfButton(
                    text = if (state.documentRefreshRequired) "Обновить документ" else "Продолжить",
                    onClick = if (state.documentRefreshRequired) onRefreshDocument else onGrant,
                    modifier = Modifier.testTag("assistant.consent.submit"),
                    variant = ButtonVariant.PRIMARY,
                    fullWidth = true,
                    retryReady = if (state.documentRefreshRequired) {
                        state.documentRefreshReady
                    } else {
                        state.retryReady
                    },
                    busy = state.busy,
                    busyText = if (state.documentRefreshRequired) "Загружаем…" else "Сохраняем…",
                )
                Spacer(Modifier.height(d.space2))
                // The Box spans the full width and centres the secondary link under the full-width
                // button.
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    PfLink(
                        text = "Не сейчас",
                        onClick = onBack,
                        modifier = Modifier.testTag("assistant.consent.later"),
                    )
                }
            }
        }
    }
}

/**
 * Every item's Text gets the same itemTag, so a test finds one node per item under that tag. An
 * empty list renders only the heading.
 */
@Composable
internal fun DataList(title: String, icon: String, tint: Color, items: List<String>, itemTag: String) {
    val d = PfTheme.dimens
    // Marking the title as a heading lets screen-reader users jump between lists.
    val headingModifier = Modifier.semantics { heading() }
    Text(
        text = title,
        modifier = headingModifier,
        color = PfTheme.colors.text,
        style = PfTheme.type.bodyStrong,
    )
    Column(
        modifier = Modifier.padding(top = d.space2),
        verticalArrangement = Arrangement.spacedBy(d.space2),
    ) {
        items.forEach { item ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(d.space3),
                verticalAlignment = Alignment.Top,
            ) {
                // Top alignment keeps the icon level with the first line of an item whose text
                // wraps.
                PfIcon(icon, null, size = d.iconMd, tint = tint)
                Text(item, Modifier.testTag(itemTag), color = PfTheme.colors.text, style = PfTheme.type.body)
            }
        }
    }
}

/**
 * Public top-level message whose Russian text says the assistant cannot answer without consent.
 */
const val CONSENT_REQUIRED: String = "Без согласия помощник не сможет ответить"
