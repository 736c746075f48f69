package ru.fenvalin.pf.feature.availability

import android.app.Application
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockPfApi

/** J27: «Проверить сейчас» waits for the server's retry time, then a successful probe reopens the gate. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvailabilityTest {
    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun checkNowOnlyWhenAllowedThenReopensTheGate() = runTest {
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        val start = OffsetDateTime.parse("2026-03-10T12:00:00+03:00")
        val clock = object : Clock {
            override val zone: ZoneId = Clock.MOSCOW
            override fun now() = start.plusNanos(testScheduler.currentTime * 1_000_000)
        }
        val elapsed = ElapsedClock { testScheduler.currentTime }
        val store = object : TokenStore {
            override val session = MutableStateFlow<TokenStore.Session?>(null)
            override suspend fun current() = session.value
            override suspend fun save(session: TokenStore.Session) = Unit
            override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair) = false
            override suspend fun clear() = Unit
        }
        val gate = ServiceGate(elapsed)
        val api = MockPfApi(null, clock, store, MockConfig(maintenanceUntil = start.plusSeconds(30)), ClientVersion("1.0.0", 1), gate, elapsed)
        assertTrue(runCatching { api.profile.getProfile() }.exceptionOrNull() is AppError.Maintenance)
        var probes = 0
        var offline = true
        val auth = object : AuthApi by api.auth {
            override suspend fun getConsentDocument(type: ConsentType) =
                if (offline.also { probes++ }) throw AppError.Offline() else api.auth.getConsentDocument(type)
        }
        val vm = AvailabilityViewModel(gate, auth, clock, elapsed)
        runCurrent()
        assertFalse(vm.canCheck.value)
        vm.checkNow()
        runCurrent()
        assertEquals(0, probes)

        // At the retry time the check goes out by itself; without a network the button stays on.
        advanceTimeBy(30_001)
        assertEquals(1, probes)
        assertTrue(vm.canCheck.value && !vm.checking.value)
        assertTrue(gate.state.value is ServiceGate.State.Maintenance)

        offline = false
        vm.checkNow()
        runCurrent()
        assertEquals(ServiceGate.State.Open, gate.state.value)
        assertEquals(1, gate.reopened.value)
    }
}
