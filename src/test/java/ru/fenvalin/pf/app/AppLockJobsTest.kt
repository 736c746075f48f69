package ru.fenvalin.pf.app

import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.fenvalin.pf.feature.applock.api.AppLock

/** J4–J7 from the app's start, on a device with a fingerprint sensor. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp") // a phone on which the code pad and its links fit
class AppLockJobsTest {
    val app = AppHarness()

    private val fingerprint = object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(fingerprint).around(app)

    private fun appLock() = app.singleton("appLockImplProvider") as AppLock

    /** Waits until the biometric unlock is saved as on, before leaving Security (leaving ends its write). */
    private fun biometricSavedOn() = app.waitFor { runBlocking { appLock().biometricEnabled.first() } }

    /** Registered with the code 1357, past the upload offer, on the profile. */
    private fun openProfile() {
        app.register()
        app.click("statements.upload.skip")
        app.openProfileTab()
    }

    /**
     * After registration the code is set up (the layer leaves as soon as the lock opens); the
     * biometric offer follows a set-up from Security, here after «forgot» and a new sign-in.
     */
    @Test
    fun setupAsksAgainOnADifferentRepeatAndOffersBiometricsFromSecurity() {
        app.startSignIn("9001234567")
        app.click("auth.consent.checkbox")
        app.click("auth.consent.submit")
        app.waitForTag("applock.setup")
        app.enterCode("1357")
        app.waitForTag("applock.setup.repeat")
        app.enterCode("2468")
        app.waitForText("Коды не совпадают — введите ещё раз")
        app.enterCode("1357")
        app.waitForTag("applock.setup.repeat")
        app.enterCode("1357")
        app.click("statements.upload.skip")
        app.openProfileTab()
        app.clickText("Удалить аккаунт")
        app.click("applock.confirm.forgot")
        app.startSignIn("9001234567")
        app.waitForTag("operations.feed")
        app.openProfileTab()
        app.clickText("Код и биометрия")
        app.waitForText("Установить код")
        app.click("applock.security.change")
        app.waitForTag("applock.setup")
        app.enterCode("2468")
        app.waitForTag("applock.setup.repeat")
        app.enterCode("2468")
        app.waitForText("Входить по отпечатку?")
        app.click("applock.biometric_offer.enable")
        app.waitForText("Сменить код")
        biometricSavedOn()
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForText("Биометрия включена")
    }

    /**
     * J5: the app locked as a new process starts it. Only a new process resets AppLockImpl's "opened in
     * this process" flag (and the in-process server would forget its sessions with it), so it is set back here.
     */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun lockedStartOpensWithTheCode() {
        app.register()
        app.click("statements.upload.skip")
        app.waitForTag("operations.feed")
        val lock = appLock()
        (lock.javaClass.getDeclaredField("unlocked").apply { isAccessible = true }.get(lock) as MutableStateFlow<Boolean>).value = false
        app.waitForTag("applock.unlock")
        app.enterCode("0000")
        app.waitForText("Неверный код")
        app.enterCode("1357")
        app.waitFor { !app.has("applock.unlock") }
        app.waitForTag("operations.feed")
    }

    @Test
    fun securityChangesTheCodeAfterTheCurrentOneAndTurnsBiometricsOn() {
        openProfile()
        app.clickText("Код и биометрия")
        app.click("applock.security.change")
        app.waitForTag("applock.change")
        app.enterCode("0000")
        app.waitForText("Неверный код")
        app.enterCode("1357")
        app.waitForTag("applock.setup")
        app.enterCode("2468")
        app.waitForTag("applock.setup.repeat")
        app.enterCode("2468")
        app.waitFor { app.has("applock.security") && !app.has("applock.change") }
        // The switch row tells a screen reader its state.
        app.waitForText("Входить по отпечатку")
        app.compose.onNodeWithText("Входить по отпечатку").assertIsOff()
        app.clickText("Входить по отпечатку")
        biometricSavedOn()
        app.waitFor { runCatching { app.compose.onNodeWithText("Входить по отпечатку").assertIsOn() }.isSuccess }
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForText("Биометрия включена")
        app.clickText("Удалить аккаунт")
        app.waitForTag("applock.confirm")
        app.enterCode("2468")
        app.waitForText("Удалить навсегда")
    }

    @Test
    fun profileConfirmsWithTheCodeBeforeTheAccountDeletion() {
        openProfile()
        app.clickText("Удалить аккаунт")
        app.waitForTag("applock.confirm")
        app.enterCode("0000")
        app.waitForText("Неверный код")
        app.enterCode("1357")
        app.waitForText("Удалить аккаунт?")
    }
}
