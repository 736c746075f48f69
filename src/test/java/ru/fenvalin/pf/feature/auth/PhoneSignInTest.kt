/*
 * Checks PhoneFormat's masking and cursor mapping. It also checks how PhoneViewModel handles a
 * rate-limited start request, with elapsed time driven by a local variable.
 */
package ru.fenvalin.pf.feature.auth

import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.feature.auth.impl.domain.PhoneFormat
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneEvent
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PhoneSignInTest {
    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun reset() = Dispatchers.resetMain()

    @Test
    fun numberIsMaskedAndClipped() {
        // The leading 8 is dropped and the digits are clipped to ten. Selection start 9 comes
        // after the digits 8 9 1 2 3, which leave 4 kept digits, and end 18 maps to 10.
        val edit = PhoneFormat.edit("8 (912) 345-67-890", 9, 18)
        assertEquals(PhoneFormat.Edit("9123456789", 4, 10), edit)
        assertEquals("+7 912 345-67-89", PhoneFormat.display(edit.digits))
        assertEquals("+7 912 3", PhoneFormat.display("9123"))
        // Digit index 3 is the 3 at position 7 of "+7 912 3", and mapping position 7 back gives 3.
        assertEquals(7, PhoneFormat.digitToDisplay("9123", 3))
        assertEquals(3, PhoneFormat.displayToDigit("9123", 7))
        assertFalse(PhoneFormat.isComplete("912345678"))
    }

    @Test
    fun repeatedStartWaitsOutTheRateLimitWithANewIntent() {
        val api = FakeAuthApi()
        var now = 0L
        // now serves as the elapsed clock, and the rate-limit wait is measured against it.
        val vm = PhoneViewModel(api, SignInFlow(), Quiet, FixedClock, ElapsedClock { now })
        vm.onInput(TextFieldValue("9123456789"))
        vm.setAgeConfirmed(true)
        vm.setPdConsentAccepted(true)
        api.startError = AppError.RateLimited(FixedClock.now().plusMinutes(2), retryAfterSeconds = 120)
        vm.submit()
        // A second submit while the wait is running makes no request, so only one key is recorded.
        vm.submit()
        assertEquals(1, api.startKeys.size)
        assertFalse(vm.state.value.retryReady)
        assertTrue(vm.state.value.newIntentRequired)
        assertTrue(vm.state.value.error!!.startsWith("Слишком много попыток. Позвонить можно будет через 2 минуты, в 15:02"))

        api.startError = null
        // 120,000 ms matches retryAfterSeconds of 120. The next submit goes out under a fresh key
        // and moves on to the call screen.
        now = 120_000
        vm.submit()
        assertEquals(2, api.startKeys.size)
        assertNotEquals(api.startKeys[0], api.startKeys[1])
        assertEquals(PhoneEvent.GoToCall, vm.events.value)
    }
}
