/*
 * Renders the assistant chat and forwards every user action to ChatViewModel, with voice input and
 * navigation callbacks bundled into one ChatActions value. Lifecycle hooks tie streaming to resume
 * and pause. Two effects turn one-shot signals into actions: a consent result of "true" from the
 * consent screen, and an OPEN_CONSENT event from the view model. Below the message list the screen
 * stacks the recovery notice, the send-failure or consent status, the voice panel and the
 * composer, whose mode comes from the state flags checked in priority order.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.ChipScreen
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.blocks.BlockContext
import ru.fenvalin.pf.core.blocks.BlockTags
import ru.fenvalin.pf.core.blocks.BlocksColumn
import ru.fenvalin.pf.core.blocks.CatalogV1
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.ChatStatusTone
import ru.fenvalin.pf.core.designsystem.components.ComposerState
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfAssistantMessage
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfChatComposer
import ru.fenvalin.pf.core.designsystem.components.PfChatStatus
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfRefreshContainer
import ru.fenvalin.pf.core.designsystem.components.PfUserMessage
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Чат с помощником. [consentResult] — "true", когда экран согласия вернул выданное согласие. */
@Composable
fun ChatScreen(
    navigateBack: () -> Unit,
    openConsent: () -> Unit,
    openSearch: (OperationsFilter) -> Unit,
    openAnalytics: (AnalyticsParams) -> Unit,
    consentResult: State<String?>,
    onConsentResultConsumed: () -> Unit,
    vm: ChatViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val voice = rememberVoiceInput(onResult = vm::appendVoiceText)
    val voiceState by voice.state.collectAsStateWithLifecycle()
    // Keyed on the view model, so streams resume on every resume and pause on pause or when the
    // screen leaves composition.
    LifecycleResumeEffect(vm) {
        vm.onResumed()
        onPauseOrDispose { vm.pauseStreams() }
    }
    // Reruns on each new value and ignores anything but "true"; the result is acknowledged right
    // after the view model is told, so it is handled once.
    LaunchedEffect(consentResult.value) {
        if (consentResult.value == "true") {
            vm.onConsentGranted()
            onConsentResultConsumed()
        }
    }
    // Consumes the event before navigating, so one OPEN_CONSENT opens the consent screen only
    // once.
    LaunchedEffect(state.event) {
        if (state.event == ChatEvent.OPEN_CONSENT) {
            vm.consumeEvent()
            openConsent()
        }
    }
    // Arguments are positional, so their order must match ChatActions' parameter list.
    val actions = ChatActions(
        navigateBack, vm::load, vm::loadOlder, vm::retry, vm::retryAfterFailure, vm::setDraft, vm::send,
        voice.start, openSearch, openAnalytics, vm::startNewRequest, vm::openConsent, vm::refresh,
        voice.finish, voice.cancel,
    )
    val d = PfTheme.dimens
    Column(Modifier.fillMaxSize().windowInsetsPadding(PfInsets.statusBars).testTag(AssistantTags.CHAT)) {
        PfPageHeader(title = "Помощник", onBack = actions.onBack)
        (state.knownRemaining ?: state.limit?.remaining)?.let { left ->
            Text("Вопросов на сегодня: $left", Modifier.padding(horizontal = d.space5), style = PfTheme.type.caption)
        }
        // The refresh container takes the remaining height through weight, leaving the notices and
        // the composer below it at their natural size.
        PfRefreshContainer(state.refreshing, actions.onRefresh, Modifier.weight(1f)) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(d.space5),
                verticalArrangement = Arrangement.spacedBy(d.space4),
            ) {
                if (state.hasOlder) item { PfLink(text = "Показать раньше", onClick = actions.onLoadOlder) }
                // The empty hint shows only once loading has finished with no items, so it does
                // not appear during the first load.
                if (state.items.isEmpty() && !state.loading) {
                    item { Text("Спросите о своих тратах", Modifier.testTag(AssistantTags.EMPTY)) }
                }
                // Keying by id keeps each row's identity when items are added or changed.
                items(state.items, key = { it.id }) { item ->
                    when (item) {
                        is ChatItem.Question -> PfUserMessage(item.text, Modifier.testTag(AssistantTags.QUESTION))
                        is ChatItem.Answer -> ChatAnswer(item, actions)
                    }
                }
            }
        }
        // The notice text is the same for every recovery target, and its button always calls
        // startNewRequest.
        state.recovery?.let {
            PfNotice(
                text = "Время повтора истекло",
                modifier = Modifier.testTag(AssistantTags.RECOVERY),
                tone = NoticeTone.INFO,
                action = { PfButton("Новый запрос", actions.onStartNewRequest) },
            )
        }
        // Consent takes precedence: when both flags are set, the status asks for consent and its
        // button opens the consent screen instead of retrying.
        if (state.sendFailed || state.consentRequired) {
            PfChatStatus(
                text = if (state.consentRequired) CONSENT_REQUIRED else "Не удалось отправить вопрос",
                modifier = Modifier.testTag(AssistantTags.SEND_FAILED),
                tone = ChatStatusTone.ERROR,
                action = {
                    if (state.consentRequired) PfButton("Дать согласие", actions.onOpenConsent)
                    else PfButton("Повторить", actions.onRetryAfterFailure)
                },
            )
        }
        VoicePanel(voiceState, actions.onVoiceFinish, actions.onVoiceCancel, voice.start)
        PfChatComposer(
            value = state.draft,
            onValueChange = actions.onDraft,
            onSend = actions.onSend,
            onVoice = actions.onVoice,
            state = when {
                // Checked in order, so an exhausted limit wins over offline and offline wins over
                // busy; with limitExhausted and sending both true the composer shows LIMIT.
                state.limitExhausted -> ComposerState.LIMIT
                state.offline -> ComposerState.OFFLINE
                state.sending || state.generating || state.askBlocked -> ComposerState.BUSY
                else -> ComposerState.IDLE
            },
            onRetry = actions.onRetryAfterFailure,
            sendEnabled = state.draft.isNotBlank() && state.askRetryReady,
        )
    }
}

/**
 * Draws one assistant answer. The test tag follows the answer's status, and the header shows the
 * data date and change note when a source is present. The body is the prepared blocks followed by
 * either a status line or the supported chips.
 */
@Composable
private fun ChatAnswer(item: ChatItem.Answer, actions: ChatActions) {
    val tag = when (item.status) {
        AnswerStatus.GENERATING -> AssistantTags.ANSWER_GENERATING
        AnswerStatus.FAILED -> AssistantTags.ANSWER_FAILED
        else -> AssistantTags.ANSWER
    }
    val source = item.source?.let { "Данные на " + RussianDates.day(it.calculatedAt.toLocalDate()) }
    PfAssistantMessage(Modifier.testTag(tag), source, item.source?.changedSinceText) {
        // Blocks render for every status. A missing currency falls back to "RUB", the block
        // callback ignores both its arguments, and the first block gets space1 above it while
        // later blocks get space3.
        BlocksColumn(
            CatalogV1.registry().prepareAll(item.blocks),
            BlockContext(item.currency ?: "RUB", BlockTags(AssistantTags.ANSWER), { _, _ -> }),
            { prev, _ -> if (prev == null) PfTheme.dimens.space1 else PfTheme.dimens.space3 },
        )
        // Chips show only for answers that are neither generating nor failed, and unsupported
        // chips are dropped. An analytics chip without params does nothing when tapped; any other
        // chip opens search with its filters, or with an empty filter if it has none.
        when (item.status) {
            AnswerStatus.GENERATING -> PfChatStatus("Помощник думает…")
            // textOrFallback builds the error text from the fixed message and the answer's own
            // text. The retry button appears only for retryable answers and passes this answer's
            // id.
            AnswerStatus.FAILED -> PfChatStatus(
                text = item.presentation.textOrFallback("Не удалось получить ответ", item.text),
                tone = ChatStatusTone.ERROR,
                action = if (item.retryable) {
                    { PfButton("Повторить", { actions.onRetryAnswer(item.id) }, Modifier.testTag(AssistantTags.ANSWER_FAILED_RETRY)) }
                } else null,
            )
            else -> item.chips.filter { it.isSupported }.forEach { chip ->
                PfLink(
                    text = chip.label,
                    onClick = {
                        if (chip.screen == ChipScreen.ANALYTICS) chip.params?.let(actions.onOpenAnalytics)
                        else actions.onOpenSearch(chip.filters ?: OperationsFilter())
                    },
                    modifier = Modifier.testTag(AssistantTags.chip(chip.screen.code)),
                )
            }
        }
    }
}
