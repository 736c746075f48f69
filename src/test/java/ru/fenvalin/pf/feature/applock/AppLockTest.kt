/*
 * Tests AppLockImpl end to end under Robolectric, over a real PasscodeStore that keeps its data in
 * a preference DataStore file and uses KeystorePasscodeCrypto. Each call to start builds a fresh
 * AppLockImpl over the same store and fake session. The stored passcode, the try count and the
 * biometric setting therefore carry across what the tests treat as new process starts. Most checks
 * wait on the lock's state flow through awaitState instead of reading a single value.
 */
package ru.fenvalin.pf.feature.applock

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File
import keystore.standin.AndroidKeyStoreStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.applock.api.LockState
import ru.fenvalin.pf.feature.applock.api.VerifyResult
import ru.fenvalin.pf.feature.applock.impl.data.AppLockImpl
import ru.fenvalin.pf.feature.applock.impl.data.KeystorePasscodeCrypto
import ru.fenvalin.pf.feature.applock.impl.data.PasscodeStore
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLockTest {
    /**
     * An in-memory session that begins signed in as u1. Tests watch its state to see sign-outs,
     * and write to it directly to force one.
     */
    private class Session : SessionRepository {
        override val state = MutableStateFlow<SessionState>(SessionState.SignedIn("u1"))
        override fun consumeSignOutReason(): String? = null
        override val justRegistered = false
        override fun consumeJustRegistered() = false
        override suspend fun signOut(reason: String?) { state.value = SessionState.SignedOut }
    }

    private val session = Session()
    private lateinit var crypto: KeystorePasscodeCrypto
    /**
     * Built in setUp and shared by every start in a test. Tests also query it directly to check
     * whether a code is still stored.
     */
    private lateinit var store: PasscodeStore

    /** A new AppLockImpl is what a new start of the process makes. */
    private fun start() = AppLockImpl(RuntimeEnvironment.getApplication(), store, session, object : Tracker {
        override fun track(event: Event, params: Map<String, String>) = Unit
        override fun setUserId(userId: String?) = Unit
    })

    /**
     * withTimeout throws once 5 seconds pass without the expected state, which fails the test.
     * runBlocking lets the helper be called from plain code.
     */
    private fun AppLockImpl.awaitState(expected: LockState) = runBlocking { withTimeout(5_000) { state.first { it == expected } } }

    @Before
    fun setUp() {
        // Installed first, before the crypto and the store are created below.
        AndroidKeyStoreStandIn.install()
        // With an unconfined Main dispatcher, work launched by the view models in these tests
        // starts at once.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        val file = File(RuntimeEnvironment.getApplication().filesDir, "applock.preferences_pb")
        val dataStore = PreferenceDataStoreFactory.create(scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)) { file }
        crypto = KeystorePasscodeCrypto(RuntimeEnvironment.getApplication())
        store = PasscodeStore(dataStore, crypto)
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun setupThenEachStartLocksUntilTheCodeIsEntered() = runBlocking<Unit> {
        val lock = start()
        lock.awaitState(LockState.NotConfigured)
        lock.setup("1234")
        lock.awaitState(LockState.Unlocked)

        // A new instance over the stored code starts Locked, even though the previous instance was
        // left unlocked.
        val restarted = start()
        restarted.awaitState(LockState.Locked)
        assertEquals(VerifyResult.Ok, restarted.verify("1234"))
        restarted.awaitState(LockState.Unlocked)

        // Keys lost (a restore onto another device): the sealed record no longer counts.
        crypto.reset()
        // The store check and a fresh start must both agree that nothing is configured.
        assertFalse(store.matches("1234"))
        start().awaitState(LockState.NotConfigured)
    }

    @Test
    fun wrongCodesCountDownAcrossStartsAndTheFifthSignsOut() = runBlocking<Unit> {
        start().setup("1234")
        // The first wrong code goes through UnlockViewModel, whose error text reports the tries
        // left. There are five in all, so one wrong code leaves four.
        val unlock = UnlockViewModel(start())
        unlock.submit("0000")
        assertEquals("Неверный код. Осталось 4 попытки", withTimeout(5_000) { unlock.state.first { it.error != null }.error })

        // A new start carries on the count from the store: 3, 2 and 1 tries remain, and the fifth
        // wrong code overall returns LockedOut.
        val lock = start()
        assertEquals(VerifyResult.Wrong(3), lock.verify("1111"))
        assertEquals(VerifyResult.Wrong(2), lock.verify("2222"))
        assertEquals(VerifyResult.Wrong(1), lock.verify("3333"))
        assertEquals(VerifyResult.LockedOut, lock.verify("4444"))
        // Lock-out signs the session out and removes the stored code, which leaves the lock
        // NotConfigured.
        assertEquals(SessionState.SignedOut, session.state.value)
        assertFalse(store.matches("1234"))
        lock.awaitState(LockState.NotConfigured)
    }

    @Test
    fun changeWithAWrongCurrentCodeCountsAsATry() = runBlocking<Unit> {
        val lock = start()
        lock.setup("1111")
        // A wrong current code counts like a failed verify, so four tries are left, and the stored
        // code stays 1111.
        assertEquals(VerifyResult.Wrong(4), lock.change("2222", "5555"))
        assertEquals(VerifyResult.Ok, lock.verify("1111"))
    }

    @Test
    fun biometricToggleGatesBiometricUnlock() = runBlocking<Unit> {
        start().setup("1234")
        val security = SecurityViewModel(start())
        security.setBiometricEnabled(true)
        withTimeout(5_000) { security.state.first { it.biometricEnabled } }

        val on = start()
        on.awaitState(LockState.Locked)
        on.unlockWithBiometric()
        on.awaitState(LockState.Unlocked)

        // The setting is turned off through the earlier instance, and the next start must read the
        // new value.
        on.setBiometricEnabled(false)
        val off = start()
        off.awaitState(LockState.Locked)
        off.unlockWithBiometric()
        // Staying Locked cannot be awaited, so the test gives any unlock 300 ms to appear before
        // it checks.
        delay(300)
        assertEquals(LockState.Locked, off.state.value)
    }

    @Test
    fun signingOutOrForgettingTheCodeDropsTheLock() = runBlocking<Unit> {
        val lock = start()
        lock.setup("1234")
        session.state.value = SessionState.SignedOut
        lock.awaitState(LockState.NotConfigured)
        // The state can reach NotConfigured before the stored record is cleared. This loop polls
        // the store until the code no longer matches, for up to 5 seconds.
        withTimeout(5_000) { while (store.matches("1234")) Unit }
        session.state.value = SessionState.SignedIn("u2")
        start().awaitState(LockState.NotConfigured)

        // The code is set through the first instance, then forgot is called on a fresh one.
        // Forgetting signs the session out and deletes the new code.
        lock.setup("5678")
        start().forgot()
        assertEquals(SessionState.SignedOut, session.state.value)
        assertFalse(store.matches("5678"))
    }
}
