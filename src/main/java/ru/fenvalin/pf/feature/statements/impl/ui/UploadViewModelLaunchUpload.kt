/*
 * Starts a statement upload for a picked URI after first settling any previous action's key and
 * gate. The file is inspected off the main thread, then checked against the size limit and, on a
 * retry, against the earlier body hash. A key still pending under an older or legacy action, or a
 * key whose replay window is closed, parks the request in pendingUploadRecovery with a
 * RecoveryRequired phase instead of sending it. Otherwise the per-action RequestRetryGate must be
 * ready before sending; success completes the key and hands off to watch(), and failure is
 * recorded on the gate and passed to fail().
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.tracking.Events

internal suspend fun UploadViewModel.launchUpload(
    completePreviousAction: String?,
    retryOf: UploadViewModel.PickedFile?,
    uri: Uri
) {
    // Completing the prior action's key and dropping its gate means a later getOrPut for that
    // action builds a new RequestRetryGate.
    completePreviousAction?.let { previousAction ->
        keys.complete(previousAction)
        uploadGates.remove(previousAction)
    }
    // Without config the limit falls back to 10 × 1024 × 1024 = 10,485,760 bytes.
    val maxBytes = config?.maxFileSizeBytes ?: (10L * 1024 * 1024)
    var picked: UploadViewModel.PickedFile
    try {
        picked = withContext(Dispatchers.IO) {
            inspectPickedFile(this@launchUpload, uri, maxBytes, retryOf)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _state.update {
            it.copy(
                phase = UploadPhase.Error("PROCESSING_FAILED", uri.lastPathSegment ?: "файл", config)
            )
        }
        return
    }
    // With the default limit, a file whose inspected size is 10,485,761 bytes ends here as
    // FILE_TOO_LARGE.
    if (picked.size > maxBytes) {
        _state.update {
            it.copy(phase = UploadPhase.Error("FILE_TOO_LARGE", picked.name, config))
        }
        return
    }
    // A retry whose bytes now hash differently cannot reuse the old request: a key still pending
    // under the old hash forces recovery, otherwise the retry is reported as a processing failure.
    if (retryOf != null && retryOf.bodyHash != picked.bodyHash) {
        val oldAction = "statements.upload:${retryOf.bodyHash}"
        val oldKey = keys.pendingKey(oldAction)
        uploadReadinessJob?.cancel()
        if (oldKey != null) {
            pendingUploadRecovery = UploadViewModel.PendingUploadRecovery(oldAction, uri, oldKey)
            _state.update {
                it.copy(
                    phase = UploadPhase.RecoveryRequired(picked.name),
                    uploadRetryReady = false
                )
            }
        } else {
            _state.update {
                it.copy(
                    phase = UploadPhase.Error(
                        "PROCESSING_FAILED",
                        picked.name,
                        config
                    )
                )
            }
        }
        return
    }
    lastInspected = uri to picked
    val action = "statements.upload:${picked.bodyHash}"
    val legacyAction = "statements.upload:${picked.contentHash}"
    // A key pending under the legacy content-hash action only matters when none is pending for the current action.
    val legacyKey = if (keys.pendingKey(action) != null) null else keys.pendingKey(legacyAction)
    if (legacyKey != null) {
        uploadReadinessJob?.cancel()
        pendingUploadRecovery = UploadViewModel.PendingUploadRecovery(legacyAction, uri, legacyKey)
        _state.update {
            it.copy(
                phase = UploadPhase.RecoveryRequired(picked.name),
                askCancel = false,
                uploadRetryReady = false
            )
        }
        return
    }
    val gate = uploadGates.getOrPut(action) { RequestRetryGate(elapsedClock) }
    // A gate that is not ready ends the call with the state untouched.
    if (!gate.isReady()) return
    uploadReadinessJob?.cancel()
    val idempotencyKey = keys.keyFor(action, elapsedClock)
    val replayWindow = idempotencyKey.replayWindow
    // A key with no replay window, or one whose window has closed, is not sent; it is parked for
    // recovery instead.
    if (replayWindow == null || !replayWindow.isOpen(elapsedClock)) {
        pendingUploadRecovery =
            UploadViewModel.PendingUploadRecovery(action, uri, idempotencyKey)
        _state.update {
            it.copy(
                phase = UploadPhase.RecoveryRequired(picked.name),
                askCancel = false,
                uploadRetryReady = false
            )
        }
        return
    }
    pendingUploadRecovery = null
    uploadReadinessJob = viewModelScope.launch { awaitUploadReadiness(gate) }
    tracker.track(Events.STATEMENTS_UPLOAD_STARTED)
    _state.update { it.copy(phase = UploadPhase.Busy(picked.name, 0f, null)) }
    try {
        // The key is completed only once the server accepts the upload, and the 0.05 progress with
        // the upload id marks the handoff to watch().
        val accepted = uploadWithRetry(idempotencyKey, picked, uri)
        keys.complete(action)
        _state.update {
            it.copy(
                phase = UploadPhase.Busy(accepted.fileName, 0.05f, accepted.uploadId)
            )
        }
        watch()
    } catch (e: AppError) {
        // Every AppError is recorded on this action's gate before being passed to fail().
        gate.record(e)
        // Definitive rejections of the file itself retire the idempotency key.
        if (
            e is AppError.Api &&
            e.response?.context != ErrorContext.RESULT_EVENT &&
            e.requestRetryable == null &&
            e.code in
            setOf("WRONG_FORMAT", "WRONG_BANK", "CSV_NOT_ACCEPTED", "FILE_TOO_LARGE")
        ) {
            keys.complete(action)
        }
        fail(e, picked.name)
    }
}
