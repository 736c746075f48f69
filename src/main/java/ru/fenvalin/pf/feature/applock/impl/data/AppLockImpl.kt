package ru.fenvalin.pf.feature.applock.impl.data

import android.content.Context
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.api.BiometricAvailability
import ru.fenvalin.pf.feature.applock.api.LockState
import ru.fenvalin.pf.feature.applock.api.MAX_WRONG_ATTEMPTS
import ru.fenvalin.pf.feature.applock.api.PASSCODE_LENGTH
import ru.fenvalin.pf.feature.applock.api.VerifyResult
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState

/**
 * [AppLock] over [PasscodeStore]. The lock applies only while someone is signed in and a code is
 * set: each start of the process begins [LockState.Locked] until the code (or biometrics) opens
 * it. The fifth wrong code in a row wipes the code and signs out, so only a sign-in by phone
 * remains; signing out wipes the code too.
 */
@Singleton
internal class AppLockImpl @Inject constructor(
    @ApplicationContext context: Context,
    private val store: PasscodeStore,
    private val session: SessionRepository,
    @Suppress("UNUSED_PARAMETER") tracker: Tracker,
) : AppLock {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Serialises the checks, so two quick entries can't both read the same wrong-try count. */
    private val mutex = Mutex()

    /** Opened in this process by the code or biometrics. */
    private val unlocked = MutableStateFlow(false)

    override val state: StateFlow<LockState> =
        combine(session.state, store.configured, unlocked) { sessionState, configured, open ->
            when {
                sessionState !is SessionState.SignedIn || !configured -> LockState.NotConfigured
                open -> LockState.Unlocked
                else -> LockState.Locked
            }
        }.stateIn(scope, SharingStarted.Eagerly, LockState.Locked)

    override val biometricEnabled: Flow<Boolean> = store.biometricEnabled

    override val biometric: BiometricAvailability = with(context.packageManager) {
        when {
            hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) -> BiometricAvailability.FINGERPRINT
            hasSystemFeature(PackageManager.FEATURE_FACE) -> BiometricAvailability.FACE
            else -> BiometricAvailability.NONE
        }
    }

    init {
        scope.launch {
            session.state.filterIsInstance<SessionState.SignedOut>().collect {
                unlocked.value = false
                store.clear()
            }
        }
    }

    override suspend fun setup(passcode: String) {
        require(passcode.length == PASSCODE_LENGTH && passcode.all(Char::isDigit)) { "4 digits expected" }
        mutex.withLock {
            // Open before the code counts as set, so the state never passes through Locked.
            unlocked.value = true
            store.save(passcode)
        }
    }

    override suspend fun verify(passcode: String): VerifyResult = mutex.withLock { checkCode(passcode) }

    override suspend fun change(current: String, new: String): VerifyResult {
        require(new.length == PASSCODE_LENGTH && new.all(Char::isDigit)) { "4 digits expected" }
        return mutex.withLock {
            checkCode(current).also { if (it == VerifyResult.Ok) store.save(new) }
        }
    }

    override suspend fun setBiometricEnabled(enabled: Boolean) = store.setBiometricEnabled(enabled)

    override suspend fun unlockWithBiometric() {
        if (store.biometricEnabled.first() && store.configured.first()) unlocked.value = true
    }

    override suspend fun forgot() {
        mutex.withLock { store.clear() }
        session.signOut()
    }

    private suspend fun checkCode(passcode: String): VerifyResult {
        if (store.matches(passcode)) {
            store.setFailures(0)
            unlocked.value = true
            return VerifyResult.Ok
        }
        val failures = store.failures() + 1
        if (failures >= MAX_WRONG_ATTEMPTS) {
            store.clear()
            unlocked.value = false
            session.signOut()
            return VerifyResult.LockedOut
        }
        store.setFailures(failures)
        return VerifyResult.Wrong(MAX_WRONG_ATTEMPTS - failures)
    }
}
