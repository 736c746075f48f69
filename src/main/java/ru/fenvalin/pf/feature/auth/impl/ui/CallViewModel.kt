/*
 * Drives the phone-call sign-in screen: it exposes a CallUiState flow and a single-slot CallEvent
 * flow, and reads the phone, verification token, deadlines and request data from SignInFlow.
 * watch() collects the reopening status stream for the current verification token and maps each
 * status to a phase; VERIFIED goes to onVerified, which either emits a registration event or
 * starts a session. A deadline timer runs next to the stream; when it fires during WAITING it
 * switches to CHECKING and reopens the stream to read the final status. pendingRequestKey is the
 * shared switch: while it is set, retry() and retryReady follow the request-again path guarded by
 * verificationGate, otherwise the watch path guarded by retryGate.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.Duration
import java.time.ZoneId

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.SseReopenState
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.api.model.VerificationStatus
import ru.fenvalin.pf.core.api.reopeningStream
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.ErrorContext
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl
import ru.fenvalin.pf.feature.auth.impl.domain.CallDeadline
import ru.fenvalin.pf.feature.auth.impl.domain.CallLockText
import ru.fenvalin.pf.feature.auth.impl.domain.PhoneFormat
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow

@HiltViewModel
internal class CallViewModel @Inject constructor(
    private val authApi: AuthApi,
    private val flow: SignInFlow,
    private val session: SessionRepositoryImpl,
    private val flags: FeatureFlags,
    private val tracker: Tracker,
    private val clock: Clock,
    private val elapsedClock: ElapsedClock,
) : ViewModel() {

    private val _state: MutableStateFlow<CallUiState>
    /**
     * Throttles watch() after stream failures; it is fed only from the catch block in watch().
     */
    private val retryGate = RequestRetryGate(elapsedClock)
    /**
     * True while the screen wants the stream. onDeadline reconnects only when it is set, and
     * stopWatching clears it.
     */
    private var watching = false
    /**
     * At most one stream collection runs; watch() returns early while this job is active.
     */
    private var streamJob: Job? = null
    val state: StateFlow<CallUiState>

    /** Таймер звонка больше не нужен: дедлайн истёк или звонок подтверждён. */
    private var deadlinePassed = false
    private var timerJob: Job? = null

    /**
     * Holds one pending event; a new event overwrites one not yet consumed until consumeEvent()
     * resets it to null.
     */
    private val _events = MutableStateFlow<CallEvent?>(null)
    val events: StateFlow<CallEvent?> = _events

    /**
     * Set while a new-call request has a key but has not succeeded. It blocks watch(), sends
     * retry() to requestAgain(), and is reused by the next attempt, so repeats carry the same
     * idempotency key. Only a successful start clears it.
     */
    private var pendingRequestKey: IdempotencyKey? = null
    private val verificationGate = flow.phoneStartGate(elapsedClock)

    /**
     * Reconnect state keyed by verification token, so repeated watch() calls for one token share
     * it and a new token starts fresh.
     */
    private val reopenStates = HashMap<String, SseReopenState>()

    init {
        _state = MutableStateFlow(
            CallUiState(
                phoneDisplay = PhoneFormat.display(PhoneFormat.digits(flow.phone)),
                callbackNumber = flow.verification?.callbackNumber.orEmpty(),
                waitUntil = waitUntilText(),
            ),
        )
        // Either gate changing readiness recomputes retryReady, whichever path is active.
        viewModelScope.launch { retryGate.readiness.collect { updateRetryReady() } }
        viewModelScope.launch { verificationGate.readiness.collect { updateRetryReady() } }
        state = _state
        armTimer()
    }

    private fun updateRetryReady() {
        _state.update {
            // Picks the gate that retry() will actually hit: retryGate for watch() when no key is
            // pending, verificationGate for requestAgain() otherwise.
            it.copy(
                retryReady = if (pendingRequestKey == null) retryGate.isReady() else verificationGate.isReady(),
                newIntentRequired = verificationGate.newIntentRequired,
            )
        }
    }

    /** Подключить SSE-ожидание (переподключение при обрыве). */
    fun watch() {
        // No stream while a new request is pending or after failures that retryGate still holds
        // back.
        if (pendingRequestKey != null || !retryGate.isReady()) return
        val token = flow.verification?.verificationToken ?: return
        // The flag and timer are refreshed even when the stream is already running and the call
        // returns on the next check.
        watching = true
        armTimer()
        if (streamJob?.isActive == true) return
        streamJob = viewModelScope.launch {
            try {
                val reopenState = reopenStates.getOrPut(token) { SseReopenState() }
                // The stream stops reopening once a status other than PENDING arrives.
                reopeningStream(
                    terminal = { it.status != VerificationStatus.PENDING },
                    false,
                    reopenState = reopenState,
                    clock = elapsedClock,
                    recoverableControl = { ServiceGate.recoveryDeadline(it, elapsedClock) },
                ) { authApi.streamPhoneVerification(token) }.collect { event ->
                    when (event.status) {
                        VerificationStatus.PENDING -> _state.update { it.copy(phase = CallPhase.WAITING) }
                        VerificationStatus.VERIFIED -> onVerified(
                            isNew = event.isNewUser == true,
                            access = event.accessToken,
                            refresh = event.refreshToken,
                            registrationToken = event.registrationToken,
                        )
                        // UNKNOWN is shown the same way as EXPIRED.
                        VerificationStatus.EXPIRED,
                        VerificationStatus.UNKNOWN,
                        -> _state.update { it.copy(phase = CallPhase.EXPIRED) }
                    }
                }
            } catch (e: AppError) {
                // Every failure is recorded except a Maintenance error in REQUEST context with
                // requestRetryable explicitly false, which leaves retryGate ready.
                if (e !is AppError.Maintenance ||
                    e.response?.context != ErrorContext.REQUEST ||
                    e.requestRetryable != false
                ) retryGate.record(e)
                // Offline clears the error presentation; lockText is replaced only for RateLimited
                // and otherwise kept.
                _state.update {
                    it.copy(
                        phase = when (e) {
                            is AppError.Offline -> CallPhase.OFFLINE
                            is AppError.Unauthorized -> CallPhase.EXPIRED
                            is AppError.RateLimited -> CallPhase.LOCKED
                            else -> CallPhase.ERROR
                        },
                        lockText = if (e is AppError.RateLimited) lockText(e) else it.lockText,
                        errorPresentation = when (e) {
                            is AppError.Offline -> null
                            else -> e.presentation
                        },
                        requestRetryable = e.requestRetryable,
                    )
                }
            }
        }
    }

    /**
     * Clearing watching also stops onDeadline from reconnecting.
     */
    fun stopWatching() {
        watching = false
        streamJob?.cancel()
        streamJob = null
    }

    /** Единственный таймер дедлайна звонка: по истечении (плюс TIMER_GRACE) вызывает onDeadline. */
    private fun armTimer() {
        // Without a server deadline any running timer is cancelled. Once the deadline has fired or
        // verification succeeded, the timer is not re-armed until requestAgain() resets
        // deadlinePassed.
        val deadline = flow.callServerDeadline
        if (deadline == null) {
            timerJob?.cancel()
            return
        }
        if (deadlinePassed) return
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Null remaining hides the wait text and never calls onDeadline. Example: 30000 ms
            // remaining waits 31000 ms with the grace; zero or negative fires at once.
            val remaining = deadline.remainingMillis(elapsedClock)
            if (remaining == null) {
                _state.update { it.copy(waitUntil = null) }
                return@launch
            }
            if (remaining > 0) delay(TIMER_GRACE.toMillis() + remaining)
            onDeadline()
        }
    }

    /**
     * Only WAITING moves to CHECKING; any other phase keeps its value and just loses the wait
     * text.
     */
    private fun onDeadline() {
        deadlinePassed = true
        _state.update {
            if (it.phase == CallPhase.WAITING) {
                it.copy(phase = CallPhase.CHECKING, waitUntil = null)
            } else {
                it.copy(waitUntil = null)
            }
        }
        // In CHECKING the old stream is dropped and reopened; the watch() call's armTimer returns
        // at once because deadlinePassed is already true.
        if (_state.value.phase != CallPhase.CHECKING) return
        streamJob?.cancel()
        streamJob = null
        // Переподключиться к стриму для проверки итогового статуса.
        if (watching) watch()
    }

    /**
     * Uses the local call deadline, not the server one used by the timer, formatted in the device
     * zone; null when there is none.
     */
    private fun waitUntilText(): String? {
        val localDeadline = flow.callDeadline ?: return null
        return CallDeadline.clockText(localDeadline, zone = deviceZone())
    }

    private fun deviceZone(): ZoneId = ZoneId.systemDefault()

    fun onDialOpened() {
        tracker.track(Events.AUTH_CALL_STARTED)
    }

    /**
     * Terminal VERIFIED: новый пользователь получает event регистрации
     * (или RegistrationClosed, если регистрация выключена);
     * существующий пользователь запускает сессию и получает signed-in event.
     */
    private suspend fun onVerified(
        isNew: Boolean,
        access: String?,
        refresh: String?,
        registrationToken: String?,
    ) {
        // Stops the deadline timer and keeps it from being re-armed by later watch() calls.
        timerJob?.cancel()
        deadlinePassed = true
        // New users keep the registration token, and access and refresh are ignored; the emitted
        // event depends only on the registration flag.
        if (isNew) {
            flow.registrationToken = registrationToken
            _events.value = if (flags.isEnabled(Flag.AUTH_REGISTRATION)) {
                CallEvent.NewUser
            } else {
                CallEvent.RegistrationClosed
            }
            return
        }
        // An existing user needs both tokens; missing either is shown as EXPIRED.
        if (access == null || refresh == null) {
            _state.update { it.copy(phase = CallPhase.EXPIRED) }
            return
        }
        try {
            // Offline failure shows OFFLINE and any other AppError shows EXPIRED; SignedIn is
            // emitted only after this returns.
            session.start(null, tokens = TokenPair(access, refresh), consentAccepted = false)
        } catch (e: AppError) {
            _state.update {
                it.copy(
                    phase = if (e is AppError.Offline) {
                        CallPhase.OFFLINE
                    } else {
                        CallPhase.EXPIRED
                    },
                )
            }
            return
        }
        _events.value = CallEvent.SignedIn
    }

    fun retry() {
        if (pendingRequestKey != null) requestAgain() else watch()
    }

    /**
     * Неуспешный SSE не запрашивает новый startVerification: сначала
     * возобновляется ожидание текущего verificationToken, а новый номер
     * появляется только после явного "запросить звонок ещё раз".
     */
    fun requestAgain() {
        // Requires verificationGate ready and no request in progress.
        if (!verificationGate.isReady() || _state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true, errorPresentation = null, requestRetryable = null) }
            try {
                // Drops the stream for the old token before it is replaced.
                stopWatching()
                val request = flow.phoneRequest
                // Without request data the user is sent to consent; finally still clears busy.
                if (request == null) {
                    _events.value = CallEvent.ConsentRequired
                    return@launch
                }
                // A required new intent clears the gate and takes a fresh key; otherwise the
                // pending key is reused or created once.
                val key = if (verificationGate.newIntentRequired) {
                    verificationGate.clear()
                    flow.newPhoneRequest(elapsedClock).also { pendingRequestKey = it }
                } else {
                    pendingRequestKey ?: flow.newPhoneRequest(elapsedClock)
                        .also { pendingRequestKey = it }
                }
                flow.clearVerification()
                // The request is sent only while the key's replay window is open; a null window or
                // a closed one shows ERROR with replayUnavailable, and the pending key stays set.
                if (key.replayWindow?.isOpen(elapsedClock) == true) {
                    val verification = authApi.startPhoneVerification(key, request)
                    // Success clears the key and both gates, so retryReady and retry() fall back
                    // to the watch path.
                    pendingRequestKey = null
                    retryGate.clear()
                    verificationGate.clear()
                    flow.verificationReceived(verification, clock.now().toInstant())
                    // deadlinePassed must be reset before armTimer, which otherwise returns
                    // without scheduling.
                    deadlinePassed = false
                    _state.update {
                        it.copy(
                            callbackNumber = verification.callbackNumber,
                            phase = CallPhase.WAITING,
                            waitUntil = waitUntilText(),
                        )
                    }
                    armTimer()
                    watch()
                } else {
                    _state.update { it.copy(phase = CallPhase.ERROR, replayUnavailable = true) }
                }
            } catch (e: AppError) {
                // The key is not cleared here, so the next attempt resends with the same key
                // unless the gate demands a new intent.
                verificationGate.record(e)
                // Both consent codes mark the flow for consent refresh and send the user to
                // consent, and the phase below is still set.
                if (e is AppError.Api && e.code == "CONSENT_OUTDATED") {
                    flow.consentRefreshRequired = true
                    _events.value = CallEvent.ConsentRequired
                }
                if (e is AppError.Api && e.code == "CONSENT_REQUIRED") {
                    flow.consentRefreshRequired = true
                    _events.value = CallEvent.ConsentRequired
                }
                updateRetryReady()
                _state.update {
                    it.copy(
                        lockText = if (e is AppError.RateLimited) lockText(e) else it.lockText,
                        errorPresentation = when (e) {
                            is AppError.Offline -> null
                            else -> e.presentation
                        },
                        requestRetryable = e.requestRetryable,
                        phase = when (e) {
                            is AppError.RateLimited -> CallPhase.LOCKED
                            is AppError.Offline -> CallPhase.OFFLINE
                            else -> CallPhase.ERROR
                        },
                    )
                }
            } finally {
                // Runs on success, failure and early return, so busy never stays set and readiness
                // matches the final key state.
                _state.update { it.copy(busy = false) }
                updateRetryReady()
            }
        }
    }

    private fun lockText(e: AppError.RateLimited): String {
        // Remaining time comes from the response timing built from retryAfterSeconds and retryAt;
        // it is null when the response or its timing is missing.
        val remaining = e.response?.timing?.deadline(
            e.retryAfterSeconds,
            e.retryAt?.toInstant(),
        )?.remainingMillis(elapsedClock)
        return CallLockText.withRemaining(e.retryAt, remaining, clock.zone)
    }

    fun consumeEvent() {
        _events.value = null
    }

    private companion object {
        /**
         * Added to the remaining time so the deadline is handled slightly after it passes.
         */
        private val TIMER_GRACE = Duration.ofSeconds(1)
    }
}
