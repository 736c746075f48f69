/*
 * Walks CallViewModel through its phases in virtual time. One StandardTestDispatcher backs both
 * Main and runTest, and the elapsed clock reads the test scheduler. The 60-second verification
 * window therefore passes by advancing virtual time, not by waiting. Nothing on Main runs until
 * runCurrent or advanceTimeBy is called.
 */
package ru.fenvalin.pf.feature.auth

import androidx.lifecycle.viewModelScope
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.junit.rules.TemporaryFolder
import ru.fenvalin.pf.core.api.model.PhoneVerificationEvent
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.VerificationStatus
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow
import ru.fenvalin.pf.feature.auth.impl.ui.CallPhase
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallPhasesTest {
    /**
     * A per-test folder for the session repository's DataStore file.
     */
    @get:Rule val dir = TemporaryFolder()
    private val dispatcher = StandardTestDispatcher()

    @Before fun main() = Dispatchers.setMain(dispatcher)

    @After fun reset() = Dispatchers.resetMain()

    @Test
    fun waitsThenChecksAfterTheDeadlineThenExpiresAndLocksOnTooManyCalls() = runTest(dispatcher) {
        val api = FakeAuthApi()
        val elapsed = ElapsedClock { testScheduler.currentTime }
        // Puts the flow in the state the phone step leaves behind: a number, a request and a
        // received verification stamped at elapsed time 0.
        val flow = SignInFlow().apply {
            phone = "9123456789"
            phoneRequest = StartPhoneVerificationRequest("+79123456789", true, "v1", true)
            verificationReceived(verification(), Instant.parse("2026-01-10T12:00:00Z"))
        }
        val session = sessionRepository(dir.root, FakeTokenStore(), api, flow, elapsed)
        val vm = CallViewModel(api, flow, session, StaticFlags(), Quiet, FixedClock, elapsed)
        assertEquals("+7 912 345-67-89", vm.state.value.phoneDisplay)
        vm.watch()
        // Lets watch open its stream before the event is emitted. The fake replays nothing, so an
        // earlier emit would be lost.
        runCurrent()
        api.events.emit(PhoneVerificationEvent(VerificationStatus.PENDING))
        runCurrent()
        assertEquals(CallPhase.WAITING, vm.state.value.phase)

        // This is just past 60 s from elapsed time 0. The view model checks again and opens a
        // second stream.
        advanceTimeBy(61_001)
        assertEquals(CallPhase.CHECKING, vm.state.value.phase)
        assertEquals(2, api.streams)
        api.events.emit(PhoneVerificationEvent(VerificationStatus.EXPIRED))
        runCurrent()
        assertEquals(CallPhase.EXPIRED, vm.state.value.phase)

        // A rate-limited repeat request locks the screen instead of returning to waiting.
        api.startError = AppError.RateLimited(retryAfterSeconds = 300)
        vm.requestAgain()
        runCurrent()
        assertEquals(CallPhase.LOCKED, vm.state.value.phase)
        assertTrue(vm.state.value.lockText!!.startsWith("Слишком много попыток"))
        // The view model is still collecting the event stream. Cancelling its scope ends that work
        // before runTest finishes.
        vm.viewModelScope.cancel()
    }
}
