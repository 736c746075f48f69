/*
 * Runs the profile and delete-account view models and the time-zone sync against MockPfApi, an
 * in-process server. A fake session stays signed in until signOut is called, and one file-backed
 * preferences store is shared by every store built here. server() must run first: it creates the
 * user, saves its tokens and builds the zone checker that the other helpers read. The clock reads
 * a mutable now, and the device zone is fixed at Tokyo while the new profile starts in Moscow.
 * Moving now forward and broadcasting a zone change is how the sync test ages a pending zone until
 * it is sent.
 */
package ru.fenvalin.pf.feature.profile

import ru.fenvalin.pf.mock.MemoryTokenStore
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import java.io.File
import keystore.standin.AndroidKeyStoreStandIn
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.storage.AppPreferences
import ru.fenvalin.pf.core.storage.AuthSessionIdentityPreferences
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.applock.impl.data.AppLockImpl
import ru.fenvalin.pf.feature.applock.impl.data.KeystorePasscodeCrypto
import ru.fenvalin.pf.feature.applock.impl.data.PasscodeStore
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.profile.impl.data.BootCounter
import ru.fenvalin.pf.feature.profile.impl.data.DeviceZone
import ru.fenvalin.pf.feature.profile.impl.data.KnownZoneStore
import ru.fenvalin.pf.feature.profile.impl.data.PendingZoneStore
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneChecker
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneSyncImpl
import ru.fenvalin.pf.feature.profile.impl.data.ZoneSyncStateStore
import ru.fenvalin.pf.feature.profile.impl.domain.PendingZone
import ru.fenvalin.pf.feature.profile.impl.domain.TimeZoneRule
import ru.fenvalin.pf.feature.profile.impl.domain.TimeZoneStep
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileErrorOrigin
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileUiState
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.MockErrorScenario
import ru.fenvalin.pf.mock.MockPfApi

/** Error paths of J23/J25 and the time-zone sync against the in-process server. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest {

    /**
     * Starts signed in. signOut records the reason and flips to SignedOut, and the reason is
     * returned on every read rather than once.
     */
    private class Session(userId: String) : SessionRepository {
        override val state = MutableStateFlow<SessionState>(SessionState.SignedIn(userId, EPOCH))
        var reason: String? = null
        override fun consumeSignOutReason() = reason
        override val justRegistered = false
        override fun consumeJustRegistered() = false
        override suspend fun signOut(reason: String?) { this.reason = reason; state.value = SessionState.SignedOut }
    }

    private val tracker = object : Tracker {
        override fun track(event: Event, params: Map<String, String>) = Unit
        override fun setUserId(userId: String?) = Unit
    }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single preferences file, shared by the zone, sync-state, app and passcode stores, so a
     * second view model sees what the first wrote.
     */
    private val dataStore = PreferenceDataStoreFactory.create(scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)) {
        File(app.filesDir, "profile.preferences_pb")
    }
    /**
     * The clock reads this var on each call, so advancing it ages a recorded pending zone.
     */
    private var now = OffsetDateTime.parse("2026-03-10T12:00:00+03:00")
    private val clock = object : Clock {
        override val zone: ZoneId = Clock.MOSCOW
        override fun now() = now
    }
    /**
     * Elapsed time is always zero.
     */
    private val elapsed = ElapsedClock { 0L }
    /**
     * Tokyo differs from the profile's Moscow zone, so every check sees a device-zone change.
     */
    private val deviceZone = object : DeviceZone {
        override fun id() = "Asia/Tokyo"
        override fun reset() = Unit
    }
    private val reportZone = ReportZone()
    private lateinit var api: MockPfApi
    private lateinit var session: Session
    private lateinit var checker: TimeZoneChecker

    /**
     * Creates the mock with an in-memory token store and a user accepting the published consent
     * version. It then saves the user's tokens under EPOCH and writes the same identity to
     * preferences before building the session and checker.
     */
    private fun server(config: MockConfig = MockConfig()) = runBlocking {
        val store = MemoryTokenStore()
        api = MockPfApi(null, clock, store, config, ClientVersion("1.0.0", 1), ServiceGate(), elapsed)
        val id = api.backend.createUser("+79991234567", api.backend.consents.publishedVersion(ConsentType.PERSONAL_DATA))
        store.save(TokenStore.Session(id, api.backend.issueTokens(id), EPOCH))
        dataStore.edit { AuthSessionIdentityPreferences.write(it, id, EPOCH) }
        session = Session(id)
        // The boot counter always reports 1.
        checker = TimeZoneChecker(
            api.profile, session, PendingZoneStore(dataStore), clock, deviceZone, reportZone,
            KnownZoneStore(dataStore), ZoneSyncStateStore(dataStore), elapsed, object : BootCounter { override fun current() = 1 },
        )
    }

    /**
     * The keystore is installed before AppLockImpl builds KeystorePasscodeCrypto.
     */
    private fun profile(): ProfileViewModel {
        AndroidKeyStoreStandIn.install()
        val lock = AppLockImpl(app, PasscodeStore(dataStore, KeystorePasscodeCrypto(app)), session, tracker)
        return ProfileViewModel(
            api.profile, api.statements, api.assistant, AppPreferences(dataStore), session, StatementsRepositoryImpl(dataStore, MemoryTokenStore()),
            StaticFlags(), tracker, lock, checker, elapsed,
        )
    }

    /**
     * Returns the first state matching condition, or fails after 5 seconds.
     */
    private suspend fun ProfileViewModel.await(condition: (ProfileUiState) -> Boolean) =
        withTimeout(5_000) { state.first(condition) }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /** J23: the theme applies on the device at once; a failed save is shown and retried. */
    @Test
    fun themeChangeIsKeptAndApplied() = runBlocking<Unit> {
        // Every profile update on the mock is configured to fail.
        server(MockConfig(errors = mapOf(MockErrorOperation.PROFILE_UPDATE to MockErrorScenario.TERMINAL_FAILURE)))
        val vm = profile()
        // Waits for the profile to load before changing the theme.
        vm.await { it.profile != null }
        vm.setTheme(Theme.DARK)
        val failed = vm.await { it.errorOrigin == ProfileErrorOrigin.THEME }
        // The failed save still leaves the dark theme applied and stored locally as "dark".
        assertEquals(Theme.DARK, vm.await { it.theme == Theme.DARK }.theme)
        assertEquals("dark", AppPreferences(dataStore).theme.first())
        assertEquals("Тема сохранена только на этом устройстве", failed.snackbar)
        // The test expects the retry to reach the server, so both the view model and the server
        // report DARK.
        vm.retry()
        assertEquals(Theme.DARK, vm.await { it.error == null }.profile?.theme)
        assertEquals(Theme.DARK, api.profile.getProfile().theme)
        // A new view model over the same preferences starts with the saved theme.
        assertEquals(Theme.DARK, profile().await { it.theme == Theme.DARK }.theme)
    }

    /** J25: a failed deletion keeps the dialog with the error; the retry deletes and signs out. */
    @Test
    fun deleteFailsThenRetrySignsOut() = runBlocking<Unit> {
        server()
        var offline = true
        // Forwards everything to the mock except deleteAccount, which throws Offline while the
        // flag is set.
        val profileApi = object : ProfileApi by api.profile {
            override suspend fun deleteAccount() = if (offline) throw AppError.Offline() else api.profile.deleteAccount()
        }
        val vm = DeleteAccountViewModel(profileApi, session, tracker, elapsed)
        vm.open()
        vm.delete()
        val failed = withTimeout(5_000) { vm.state.first { it.error != null } }
        // The failure keeps the dialog open, ends the deleting state and enables retry.
        assertTrue(failed.dialog && !failed.deleting && failed.retryReady)
        offline = false
        vm.delete()
        withTimeout(5_000) { session.state.first { it == SessionState.SignedOut } }
        assertEquals(SessionRepository.ACCOUNT_DELETED, session.reason)
        // Once the account is deleted, the server refuses the old tokens as Unauthorized.
        assertTrue(runCatching { api.profile.getProfile() }.exceptionOrNull() is AppError.Unauthorized)
    }

    @Test
    fun timeZoneRuleSteps() {
        // Arguments are profile zone, device zone, pending zone and now. A pending Tokyo from t0
        // still waits at t0 plus two hours. It is sent at t0 plus SETTLE, and a different zone
        // restarts the timer from later.
        val t0 = Instant.parse("2026-03-10T09:00:00Z")
        val tokyo = PendingZone("Asia/Tokyo", t0)
        assertEquals(TimeZoneStep.Wait, TimeZoneRule.next("Europe/Moscow", "Europe/Moscow", null, t0))
        assertEquals(TimeZoneStep.Clear, TimeZoneRule.next("Europe/Moscow", "Europe/Moscow", tokyo, t0))
        assertEquals(TimeZoneStep.Record(tokyo), TimeZoneRule.next("Europe/Moscow", "Asia/Tokyo", null, t0))
        val later = t0.plus(Duration.ofHours(2))
        assertEquals(TimeZoneStep.Record(PendingZone("Asia/Dubai", later)), TimeZoneRule.next("Europe/Moscow", "Asia/Dubai", tokyo, later))
        assertEquals(TimeZoneStep.Wait, TimeZoneRule.next("Europe/Moscow", "Asia/Tokyo", tokyo, later))
        assertEquals(TimeZoneStep.Send("Asia/Tokyo"), TimeZoneRule.next("Europe/Moscow", "Asia/Tokyo", tokyo, t0.plus(TimeZoneRule.SETTLE)))
    }

    /** Start-up sync: a new device zone is noted at sign-in and sent once it has held for a day. */
    @Test
    fun timeZoneSyncSendsASettledZone() = runBlocking<Unit> {
        server()
        val userId = api.profile.getProfile().userId
        // The first check notes Tokyo as pending but sends nothing; profile and report zone stay
        // Moscow.
        TimeZoneSyncImpl(app, checker, session, deviceZone).start()
        withTimeout(5_000) { while (PendingZoneStore(dataStore).get(userId) == null) delay(20) }
        assertEquals("Europe/Moscow", api.profile.getProfile().timezone)
        assertEquals(Clock.MOSCOW, reportZone.current)

        // 25 hours on, the pending zone has held past the settle period this test expects.
        now = now.plusHours(25)
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        // Idling the main looper delivers the broadcast, which the test relies on to trigger
        // another check.
        shadowOf(Looper.getMainLooper()).idle()
        // Polls until the server holds Tokyo and the pending entry is cleared; the report zone
        // then follows.
        withTimeout(5_000) { while (api.profile.getProfile().timezone != "Asia/Tokyo") delay(20) }
        withTimeout(5_000) { while (PendingZoneStore(dataStore).get(userId) != null) delay(20) }
        assertEquals(ZoneId.of("Asia/Tokyo"), reportZone.current)
    }

    private companion object {
        /**
         * Shared by server(), the fake session and the stored identity so they all describe one
         * session.
         */
        const val EPOCH = "e1"
    }
}
