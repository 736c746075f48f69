/*
 * Walks the sign-in screens on a 360×740 dp phone, each test starting from the app's first screen:
 * the phone field's checks, the call that signs a known number in, and the consent step of
 * registration.
 */
package ru.fenvalin.pf.app

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J1–J3 from the app's start: the number, the call (a known number signs in), registration. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp") // a phone on which the code pad and its links fit
class SignInJobsTest {
    @get:Rule val app = AppHarness()

    @Test
    fun phoneNeedsTheFullNumberAndBothBoxesThenAsksForTheCall() {
        app.waitForTag("auth.phone.input")
        // Nine digits are one short, so the submit refuses them; the next input appends the tenth
        // digit.
        app.compose.onNodeWithTag("auth.phone.input").performTextInput("912345678")
        app.click("auth.phone.submit")
        app.waitForText("Введите номер полностью")
        app.compose.onNodeWithTag("auth.phone.input").performTextInput("9")
        // Only the age box is ticked, so the submit still asks for both boxes.
        app.click("auth.phone.age")
        app.click("auth.phone.submit")
        app.waitForText("Подтвердите возраст и согласие")
        app.click("auth.phone.consent")
        app.click("auth.phone.submit")
        app.waitForText("Позвоните с номера +7 912 345-67-89")
        app.waitForText("Ждём звонка до")
    }

    @Test
    fun knownNumberSignsInAfterTheCallWithoutRegistration() {
        app.register("9001112233")
        app.click("statements.upload.skip")
        app.openProfileTab()
        app.clickText("Удалить аккаунт")
        // «forgot» at the code prompt leads back to sign-in, where the same number is already
        // known and reaches the feed without registering again.
        app.click("applock.confirm.forgot")
        app.startSignIn("9001112233")
        app.waitForText("Ждём звонка до")
        app.waitForTag("operations.feed")
    }

    @Test
    fun registrationNeedsTheTermsThenSetsUpThePasscode() {
        app.startSignIn("9001234567")
        // A submit before the checkbox is ticked shows the terms hint; the passcode prompt follows
        // only the submit made after ticking.
        app.click("auth.consent.submit")
        app.waitForText("Примите условия, чтобы продолжить")
        app.click("auth.consent.checkbox")
        app.click("auth.consent.submit")
        app.waitForText("Придумайте код")
    }
}
