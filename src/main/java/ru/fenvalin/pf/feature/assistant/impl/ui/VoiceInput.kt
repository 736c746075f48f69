/*
 * Turns dictation into text for the assistant chat through a remembered VoiceInput handle whose
 * lambdas drive a VoiceSession and one recognizer held in Compose state. start either listens at
 * once when RECORD_AUDIO is granted or asks for it and listens from the launcher callback. listen
 * chooses on-device or system recognition, creates the recognizer and forwards its callbacks to
 * the session. Every permission answer and recognizer event is checked against the session id that
 * started it, so callbacks from an earlier session are dropped. ON_STOP, leaving composition,
 * accepted results and errors all release the recognizer.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.flow.StateFlow

/**
 * Handle given to the UI: state is the session's flow, and the lambdas are built once per context,
 * view and launcher.
 */
class VoiceInput(
    val state: StateFlow<VoiceState>,
    val start: () -> Unit,
    val finish: () -> Unit,
    val cancel: () -> Unit,
)

@Composable
fun rememberVoiceInput(
    factoryOverride: VoiceRecognizerFactory? = null,
    onResult: (String) -> Unit,
): VoiceInput {
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    /**
     * rememberUpdatedState lets lambdas captured inside the remembered VoiceInput and the listener
     * read the newest callback and factory without rebuilding the handle.
     */
    val currentOnResult by rememberUpdatedState(onResult)
    val defaultFactory = remember(context) { AndroidVoiceRecognizerFactory(context) }
    val currentFactory by rememberUpdatedState(factoryOverride ?: defaultFactory)
    val session = remember { VoiceSession() }
    /**
     * At most one recognizer is held; release destroys it and clears this slot.
     */
    val recognizer = remember { mutableStateOf<VoiceRecognizer?>(null) }
    /**
     * Id that finish and cancel act on; cleared by cancel.
     */
    val activeId = remember { mutableStateOf<Int?>(null) }
    /**
     * Non-null only while a microphone request is pending for that session id.
     */
    val permissionId = remember { mutableStateOf<Int?>(null) }
    /**
     * Only ever set to true here, after which listen skips on-device recognition for the rest of
     * this composition.
     */
    val onDeviceFailed = remember { mutableStateOf(false) }

    // Ответ на запрос микрофона относится только к сессии, для которой он был запрошен.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val id = permissionId.value
        // Cleared before the checks, so start is no longer blocked even when this answer is
        // ignored.
        permissionId.value = null
        if (id == null || !session.accepts(id)) return@rememberLauncherForActivityResult
        if (granted) {
            listen(session, onDeviceFailed, recognizer, { currentFactory }, view, { currentOnResult }, id)
        } else {
            session.fail(id, VoiceFailure.PERMISSION)
        }
    }

    // Диктовка отменяется на ON_STOP и при уходе из композиции.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) cancel(session, activeId, recognizer)
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            cancel(session, activeId, recognizer)
        }
    }

    /**
     * Rebuilt only when context, view or launcher change; everything else is read through
     * remembered state.
     */
    return remember(context, view, permissionLauncher) {
        VoiceInput(
            state = session.state,
            start = {
                // Пока ждём ответ на запрос микрофона, новую сессию не начинаем.
                if (permissionId.value != null) return@VoiceInput
                val id = session.begin() ?: return@VoiceInput
                activeId.value = id
                if (hasMic(context)) {
                    // Permission already granted: listening begins without a request.
                    listen(session, onDeviceFailed, recognizer, { currentFactory }, view, { currentOnResult }, id)
                } else {
                    // Stored before launching so the result callback can match its answer to this
                    // session.
                    permissionId.value = id
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            },
            finish = {
                val id = activeId.value ?: return@VoiceInput
                if (!session.finish(id)) return@VoiceInput
                try {
                    // stop only runs when session.finish accepted the id; if stop throws, the
                    // session fails with RECOGNITION and the recognizer is dropped.
                    recognizer.value?.stop()
                } catch (_: RuntimeException) {
                    session.fail(id, VoiceFailure.RECOGNITION)
                    release(recognizer)
                }
            },
            cancel = { cancel(session, activeId, recognizer) },
        )
    }
}

/**
 * Destroys the held recognizer, if any, and empties the slot so later calls see null.
 */
private fun release(recognizer: MutableState<VoiceRecognizer?>) {
    recognizer.value?.destroy()
    recognizer.value = null
}

/**
 * Cancels the session first, then forgets the active id and destroys the recognizer.
 */
private fun cancel(
    session: VoiceSession,
    activeId: MutableState<Int?>,
    recognizer: MutableState<VoiceRecognizer?>,
) {
    session.cancel()
    activeId.value = null
    release(recognizer)
}

/** Создаёт и запускает распознаватель для сессии [id]; события принимаются только пока она
 *  активна. [get]-поля читаются в момент вызова, чтобы подхватить смену фабрики/колбэка. */
private fun listen(
    session: VoiceSession,
    onDeviceFailed: MutableState<Boolean>,
    recognizer: MutableState<VoiceRecognizer?>,
    get: () -> VoiceRecognizerFactory,
    view: View,
    result: () -> (String) -> Unit,
    id: Int,
) {
    // Сессия могла быть отменена, пока шёл запрос микрофона.
    if (!session.accepts(id)) return
    // После провала распознавания на устройстве к нему больше не возвращаемся.
    val onDevice = !onDeviceFailed.value && get().isOnDeviceAvailable()
    // When on-device is not chosen and system recognition is missing too, the session fails with
    // UNAVAILABLE and no recognizer is created.
    try {
        if (!onDevice && !get().isSystemAvailable()) {
            session.fail(id, VoiceFailure.UNAVAILABLE)
            return
        }
        // The same onDevice flag decides the recognizer type and, on error, whether on-device use
        // is abandoned.
        val created = get().create(
            onDevice,
            object : VoiceRecognizerListener {
                override fun ready() {
                    // Haptic feedback fires only when the session accepts the ready signal for
                    // this id.
                    if (session.ready(id)) {
                        @Suppress("DEPRECATION", "KotlinRedundantDiagnosticSuppress")
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    }
                }

                override fun level(rmsDb: Float) {
                    session.level(id, rmsDb)
                }

                override fun end() {
                    session.finish(id)
                }

                override fun results(text: String?) {
                    if (!session.accepts(id)) return
                    val recognized = session.result(id, text)
                    // Released before the callback runs; the callback gets text only when
                    // session.result returns non-null.
                    release(recognizer)
                    if (recognized != null) result()(recognized)
                }

                override fun error(code: Int) {
                    if (!session.accepts(id)) return
                    val failure = voiceFailure(code)
                    // When fallsBackToSystem says so, later listen calls go straight to system
                    // recognition.
                    if (fallsBackToSystem(onDevice, failure)) onDeviceFailed.value = true
                    session.fail(id, failure)
                    release(recognizer)
                }
            },
        )
        // Stored before start so that an error or cancel during start can destroy it.
        recognizer.value = created
        created.start()
    } catch (exception: RuntimeException) {
        // Exceptions from creating or starting are handled like the error callback: mapped
        // failure, possible fallback, release.
        val failure = voiceFailure(exception)
        if (fallsBackToSystem(onDevice, failure)) onDeviceFailed.value = true
        session.fail(id, failure)
        release(recognizer)
    }
}

/**
 * Checks only that the RECORD_AUDIO permission is granted.
 */
private fun hasMic(context: Context): Boolean = ContextCompat.checkSelfPermission(
    context,
    Manifest.permission.RECORD_AUDIO,
) == PackageManager.PERMISSION_GRANTED
