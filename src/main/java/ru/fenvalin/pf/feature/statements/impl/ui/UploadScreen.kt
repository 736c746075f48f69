package ru.fenvalin.pf.feature.statements.impl.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.HeroTone
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfDialog
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfOrderedSteps
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.components.PfStatusHero
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.statements.impl.domain.DownloadTexts
import ru.fenvalin.pf.feature.statements.impl.domain.ImportErrorTexts

/** Коды, при которых тот же файл отправлять снова бесполезно. */
private val FILE_REJECTIONS = setOf("WRONG_FORMAT", "WRONG_BANK", "CSV_NOT_ACCEPTED", "FILE_TOO_LARGE")

/** Экран загрузки выписки: инструкция и ссылка на выгрузку, выбор файла, прогресс и ошибки. */
@Composable
fun UploadScreen(
    showForwardOnStart: Boolean,
    onBackClick: () -> Unit,
    onSkip: () -> Unit,
    onImportFinished: (String) -> Unit,
    onOpenLoadsHistory: () -> Unit,
    vm: UploadViewModel = hiltViewModel(),
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(vm::onFilePicked)
    }
    state.doneUploadId?.let { id -> LaunchedEffect(id) { onImportFinished(id) } }
    state.downloadUrlToOpen?.let { url ->
        LaunchedEffect(url) {
            // Браузера может не оказаться: тогда ссылка просто не открывается.
            runCatching { CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url)) }
            vm.downloadUrlOpened()
        }
    }
    // Во время отправки «назад» сначала спрашивает, прервать ли её.
    val back = { if (state.phase is UploadPhase.Busy) vm.askCancel() else onBackClick() }
    BackHandler(onBack = back)
    UploadContent(
        state = state,
        uploadEnabled = vm.uploadEnabled,
        showForward = showForwardOnStart,
        onBack = back,
        onSkip = onSkip,
        onPick = { picker.launch(arrayOf("*/*")) },
        onOpenHistory = onOpenLoadsHistory,
        vm = vm,
    )
    if (state.askCancel) {
        PfDialog(
            title = "Прервать загрузку?",
            body = "Файл не загрузится. Его можно будет выбрать снова",
            primaryLabel = "Прервать",
            onPrimary = {
                vm.cancelUpload()
                onBackClick()
            },
            onDismiss = vm::dismissCancel,
        )
    }
    if (state.periodPickerOpen) {
        DownloadPeriodSheet(state, vm::selectPeriod, vm::downloadPeriod, vm::closePeriodPicker)
    }
}

@Composable
private fun UploadContent(
    state: UploadUiState,
    uploadEnabled: Boolean,
    showForward: Boolean,
    onBack: () -> Unit,
    onSkip: () -> Unit,
    onPick: () -> Unit,
    onOpenHistory: () -> Unit,
    vm: UploadViewModel,
) {
    val d = PfTheme.dimens
    val c = PfTheme.colors
    Column(
        Modifier.fillMaxSize().windowInsetsPadding(PfInsets.statusBars).windowInsetsPadding(PfInsets.navigationBars)
            .testTag("statements.upload"),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            PfPageHeader(title = "Загрузка выписки", onBack = onBack, modifier = Modifier.weight(1f))
            if (showForward) PfLink("Пропустить", onSkip, Modifier.padding(end = d.space4).testTag("statements.upload.skip"))
        }
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = d.space5, vertical = d.space4),
            verticalArrangement = Arrangement.spacedBy(d.space4),
        ) {
            when (val phase = state.phase) {
                UploadPhase.Loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                is UploadPhase.Busy -> {
                    PfStatusHero(title = phase.fileName, subtitle = "Загружаем и разбираем операции…", tone = HeroTone.INFO)
                    LinearProgressIndicator(
                        progress = { phase.progress },
                        modifier = Modifier.fillMaxWidth().testTag("statements.upload.progress"),
                    )
                }
                is UploadPhase.Error -> {
                    val text = ImportErrorTexts.of(phase.code, phase.fileName, phase.config?.maxFileSizeBytes ?: (10L shl 20))
                    PfStatusHero(
                        modifier = Modifier.testTag("statements.upload.error"),
                        icon = "alert-triangle",
                        tone = HeroTone.WARNING,
                        title = text.reason,
                        subtitle = text.advice,
                    )
                    PfButton("Выбрать другой файл", onPick, variant = ButtonVariant.PRIMARY, fullWidth = true, enabled = uploadEnabled)
                    if (phase.code !in FILE_REJECTIONS) {
                        PfButton("Повторить", vm::retry, fullWidth = true, retryReady = state.uploadRetryReady)
                    }
                }
                is UploadPhase.RecoveryRequired -> {
                    PfNotice(
                        title = "Файл «${phase.fileName}» мог уже загрузиться",
                        message = "Проверьте историю загрузок. Если его там нет — отправьте файл заново",
                        tone = NoticeTone.WARNING,
                        modifier = Modifier.testTag("statements.upload.recovery"),
                    )
                    PfButton("Отправить заново", vm::uploadAgain, variant = ButtonVariant.PRIMARY, fullWidth = true)
                }
                UploadPhase.Ready -> {
                    Text("Загрузите выписку Т-Банка в формате OFX", color = c.text, style = PfTheme.type.body)
                    state.config?.let { config ->
                        Text(DownloadTexts.instruction(config), color = c.textMuted, style = PfTheme.type.body)
                        PfButton(
                            DownloadTexts.label(config),
                            vm::downloadSuggested,
                            Modifier.testTag("statements.upload.download"),
                            enabled = config.downloadUrl != null && !state.sourceZoneUnsupported,
                        )
                        PfLink("Скачать за период", vm::openPeriodPicker, Modifier.testTag("statements.upload.period"))
                    }
                    state.guideErrorPresentation?.let {
                        ErrorMessage(
                            it,
                            "Не получилось загрузить инструкцию",
                            onRetry = if (state.configRetryReady) vm::loadConfig else null,
                        )
                    }
                    if (state.fallbackOpen) {
                        PfOrderedSteps(
                            listOf(
                                "Откройте приложение или сайт Т-Банка",
                                "Выберите счёт и нажмите «Выписка»",
                                "Укажите период и формат OFX",
                                "Сохраните файл и выберите его здесь",
                            ),
                        )
                    } else {
                        PfLink("Не получается скачать?", { vm.setFallbackOpen(true) })
                    }
                    if (state.uploadOffline) {
                        ErrorMessage(
                            ErrorPresentation(connectionFailure = true),
                            "Файл не отправился",
                            onRetry = if (state.uploadRetryReady) vm::retry else null,
                        )
                    }
                    PfButton(
                        "Выбрать файл",
                        onPick,
                        Modifier.testTag("statements.upload.pick"),
                        variant = ButtonVariant.PRIMARY,
                        fullWidth = true,
                        enabled = uploadEnabled,
                    )
                }
            }
            if (state.phase !is UploadPhase.Busy) {
                PfLink("История загрузок", onOpenHistory, Modifier.testTag("statements.upload.history"))
            }
        }
    }
}
