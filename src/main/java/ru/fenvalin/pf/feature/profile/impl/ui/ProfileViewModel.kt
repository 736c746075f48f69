/*
 * Drives the profile screen by folding every outcome into one ProfileUiState flow. Three reads
 * (profile, statements, assistant limit) start at construction, and theme and consent changes are
 * sent on demand. A failed request records its origin in the state, so retry() re-runs only that
 * request. A later success clears the error only when it came from the same origin. Collectors in
 * this package push preference, lock, flag, statements-event and retry-readiness updates into
 * _state and the internal statements fields.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import ru.fenvalin.pf.core.common.error.ErrorPresentation
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.model.ProfileUpdate
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.storage.AppPreferences
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.api.LockState
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneChecker
import ru.fenvalin.pf.feature.statements.api.StatementsRepository

/**
 * Shows a request-origin error, with an optional outcome message as the
 * snackbar text.
 */
internal fun ProfileUiState.showRequestError(
    origin: ProfileErrorOrigin,
    presentation: ErrorPresentation,
    activeOutcome: String? = null,
): ProfileUiState = copy(
    snackbar = activeOutcome,
    error = presentation,
    errorOrigin = origin,
)

/**
 * The snackbar is dropped only when an error is present, because it may then hold that error's
 * outcome message; with no error, any snackbar text is kept.
 */
internal fun ProfileUiState.clearRequestError(): ProfileUiState = copy(
    snackbar = if (errorOrigin != null) null else snackbar,
    error = null,
    errorOrigin = null,
)

/** Clears the request error only when [origin] recorded it. */
private fun ProfileUiState.cleared(origin: ProfileErrorOrigin): ProfileUiState =
    if (errorOrigin == origin) clearRequestError() else this

/**
 * Профиль: данные владельца, тема, согласие помощника, сводка выписок и лимит помощника.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileApi: ProfileApi,
    private val statementsApi: StatementsApi,
    private val assistantApi: AssistantApi,
    private val preferences: AppPreferences,
    session: SessionRepository,
    statementsRepository: StatementsRepository,
    private val featureFlags: FeatureFlags,
    tracker: Tracker,
    private val appLock: AppLock,
    private val zoneChecker: TimeZoneChecker,
    elapsedClock: ElapsedClock,
) : ViewModel() {
    /**
     * readFlags() can run here because featureFlags is a constructor property, assigned before any
     * property initializer.
     */
    internal val _state = MutableStateFlow(ProfileUiState(readFlags = readFlags()))
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    /** Bumped by each statements event; a load started under an older value is dropped. */
    internal var statementsGeneration = 0
    /**
     * True while a statements read for the current generation is in flight; loadStatements()
     * returns early while it is set, so repeated calls start no duplicate reads.
     */
    internal var statementsReadPending = false
    /**
     * Each load has its own gate: a failure is recorded in it, its readiness flow is mirrored into
     * the state, and retry() reloads only when the gate's isReady() is true. This gate is internal
     * so statements events can clear it.
     */
    internal val statementsRetryGate = RequestRetryGate(elapsedClock)
    private val profileRetryGate = RequestRetryGate(elapsedClock)
    private val limitRetryGate = RequestRetryGate(elapsedClock)

    /**
     * All collectors run in viewModelScope and stop when the view model is cleared. The initial
     * loads run concurrently, and each one clears only its own error.
     */
    init {
        // Null theme values are dropped before the code is mapped to a Theme.
        viewModelScope.launch { preferences.theme.filterNotNull().collect(ThemeCodeCollector(this@ProfileViewModel)) }
        viewModelScope.launch { observeBiometricEnabled(appLock, this@ProfileViewModel) }
        viewModelScope.launch { featureFlags.changes.collect(ReadFlagsCollector(this@ProfileViewModel)) }
        viewModelScope.launch { collectStatementEvents(statementsRepository, this@ProfileViewModel) }
        viewModelScope.launch { profileRetryGate.readiness.collect(ProfileReadyCollector(this@ProfileViewModel)) }
        viewModelScope.launch { statementsRetryGate.readiness.collect(StatementsReadyCollector(this@ProfileViewModel)) }
        viewModelScope.launch { limitRetryGate.readiness.collect(LimitReadyCollector(this@ProfileViewModel)) }
        loadProfile()
        loadStatements()
        loadLimit()
    }

    /**
     * Keeps each Flag whose isEnabled check passes; if only ASSISTANT is enabled, the result is
     * {ASSISTANT}.
     */
    internal fun readFlags(): Set<Flag> = Flag.entries.filter(featureFlags::isEnabled).toSet()

    /** The profile read is also handed to the time-zone checker as an observation. */
    private fun loadProfile() {
        // There is no latch or generation check here, so overlapping reads, from retry, consent or
        // revocation, each write their result in completion order.
        viewModelScope.launch {
            try {
                // The observation is taken before the request and passed back together with the
                // profile it preceded.
                val origin = zoneChecker.captureObservation()
                val profile = profileApi.getProfile()
                zoneChecker.observed(profile, origin)
                _state.update { it.copy(profile = profile).cleared(ProfileErrorOrigin.PROFILE) }
            } catch (e: AppError) {
                profileRetryGate.record(e)
                _state.update { it.showRequestError(ProfileErrorOrigin.PROFILE, e.presentation) }
            }
        }
    }

    internal fun loadStatements() {
        if (statementsReadPending) return
        statementsReadPending = true
        // Captured at launch, so a statements event arriving mid-request makes this result stale.
        val generation = statementsGeneration
        viewModelScope.launch {
            try {
                val list = statementsApi.listStatements()
                if (generation == statementsGeneration) {
                    _state.update { it.copy(statements = list).cleared(ProfileErrorOrigin.STATEMENTS) }
                }
            } catch (e: AppError) {
                if (generation == statementsGeneration) {
                    statementsRetryGate.record(e)
                    _state.update { it.showRequestError(ProfileErrorOrigin.STATEMENTS, e.presentation) }
                }
            } finally {
                // A newer event has already reset the latch and may have started its own read, so
                // a stale load must leave the latch alone.
                if (generation == statementsGeneration) statementsReadPending = false
            }
        }
    }

    private fun loadLimit() {
        // The limit is requested only while ASSISTANT is in the state's flags at call time, and
        // this also holds for a retry.
        if (Flag.ASSISTANT !in _state.value.readFlags) return
        viewModelScope.launch {
            try {
                val limit = assistantApi.getLimit()
                _state.update { it.copy(limit = limit).cleared(ProfileErrorOrigin.LIMIT) }
            } catch (e: AppError) {
                limitRetryGate.record(e)
                _state.update { it.showRequestError(ProfileErrorOrigin.LIMIT, e.presentation) }
            }
        }
    }

    /** Повтор запроса, который завершился ошибкой, если сервер уже разрешает повтор. */
    fun retry() {
        // Only the three loads consult a gate; theme and consent retries re-send right away.
        when (_state.value.errorOrigin) {
            ProfileErrorOrigin.PROFILE -> if (profileRetryGate.isReady()) loadProfile()
            ProfileErrorOrigin.STATEMENTS -> if (statementsRetryGate.isReady()) loadStatements()
            ProfileErrorOrigin.LIMIT -> if (limitRetryGate.isReady()) loadLimit()
            // Re-sends the theme held in state, which the preference flow keeps in step with the
            // locally saved code.
            ProfileErrorOrigin.THEME -> setTheme(_state.value.theme)
            ProfileErrorOrigin.CONSENT -> revokeConsent()
            null -> Unit
        }
    }

    /** Тема применяется сразу на устройстве и сохраняется в профиле на сервере. */
    fun setTheme(theme: Theme) {
        viewModelScope.launch {
            // The preference is written before the server call, so the device applies the theme
            // even if the update then fails.
            preferences.setTheme(theme.code)
            try {
                val profile = profileApi.updateProfile(ProfileUpdate(theme = theme))
                _state.update { it.copy(profile = profile).cleared(ProfileErrorOrigin.THEME) }
            } catch (e: AppError) {
                _state.update {
                    it.showRequestError(ProfileErrorOrigin.THEME, e.presentation, "Тема сохранена только на этом устройстве")
                }
            }
        }
    }

    fun revokeConsent() {
        // The flag is set synchronously before launching, so a second tap during the request does
        // nothing.
        if (_state.value.revoking) return
        _state.update { it.copy(revoking = true) }
        viewModelScope.launch {
            try {
                profileApi.revokeAssistantConsent()
                // The success message is set after cleared(), so clearRequestError cannot wipe it.
                _state.update { it.copy(revoking = false).cleared(ProfileErrorOrigin.CONSENT).copy(snackbar = "Согласие отозвано") }
                // The profile is reread so the state reflects the revoked consent.
                loadProfile()
            } catch (e: AppError) {
                _state.update {
                    it.copy(revoking = false).showRequestError(ProfileErrorOrigin.CONSENT, e.presentation, "Не получилось отозвать согласие")
                }
            }
        }
    }

    /** Экран согласия вернул согласие: профиль перечитывается. */
    fun onConsentResult() = loadProfile()

    /** Удаление аккаунта сначала подтверждается кодом, если код задан. */
    fun deleteNeedsConfirm(): Boolean = appLock.state.value != LockState.NotConfigured

    /** Снэкбар виден три секунды. */
    fun snackbarShown() {
        viewModelScope.launch {
            // Each call starts its own 3000 ms timer before clearing the snackbar.
            delay(3000)
            _state.update { it.copy(snackbar = null) }
        }
    }
}
