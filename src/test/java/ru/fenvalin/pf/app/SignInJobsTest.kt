package ru.fenvalin.pf.app

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1–J4 from the app's start: sign-in by call, registration, the passcode set up after it. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    @get:Rule val app = AppHarness()

    @Test
    fun registerSetsUpThePasscodeThenOffersTheUpload() {
        app.register()
        app.waitForText("Загрузка выписки")
    }
}
