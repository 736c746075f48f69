package ru.fenvalin.pf.app

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockConsentScenarios.DocumentMode

/**
 * J26–J27 from the app's start: the server refuses the sign-in with CLIENT_VERSION_UNSUPPORTED or
 * MAINTENANCE, and the app's gate puts its overlay over the screens.
 */
@RunWith(RobolectricTestRunner::class)
class AvailabilityJobsTest {
    @get:Rule val app = AppHarness()

    /**
     * The running app's in-process server. The Hilt component binds no MockConfig, so the scenario
     * is set on the one MockPfApi instance that the generated component holds.
     */
    private fun server(): MockBackend = app.mock().backend

    /** The server's refusal reaches the app at its first call: the consent text or the sign-in. */
    private fun refusedAtSignIn(overlayText: String) {
        app.compose.waitForIdle()
        if (!app.hasText(overlayText)) app.startSignIn("9001234567")
        app.waitForText(overlayText)
    }

    @Test
    fun unsupportedVersionShowsTheUpdateScreen() {
        server().apply { config = config.copy(minClientVersion = "99.0.0") }
        refusedAtSignIn("Обновите приложение")
        app.click("availability.update.button")
        app.scenario.onActivity {
            assertEquals("https://app.example", shadowOf(it).nextStartedActivity.dataString)
        }
    }

    @Test
    fun checkNowReopensTheAppWhenMaintenanceIsOver() {
        val server = server()
        server.config = server.config.copy(maintenanceUntil = server.now().plusSeconds(20))
        refusedAtSignIn("Идут технические работы")
        app.compose.onNodeWithTag("availability.maintenance.check").assertIsNotEnabled()

        // The works end while the phone is offline: the app's own check at the retry time fails.
        server.config = server.config.copy(maintenanceUntil = null)
        runBlocking { server.consents.setDocument(ConsentType.PERSONAL_DATA, mode = DocumentMode.OFFLINE) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        app.waitFor { runCatching { app.compose.onNodeWithTag("availability.maintenance.check").assertIsEnabled() }.isSuccess }

        runBlocking { server.consents.setDocument(ConsentType.PERSONAL_DATA) }
        app.click("availability.maintenance.check")
        app.waitFor { !app.has("availability.maintenance") }
        app.waitForTag("auth.phone.input")
    }
}
