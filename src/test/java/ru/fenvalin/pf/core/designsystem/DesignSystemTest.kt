/*
 * Compose tests of design-system pieces: the global test-tag switch, PfButton's click gating and
 * PfDialog's suppression through LocalSuppressPopups. Each UI test draws into the compose rule
 * held by PfComposeRule under Robolectric.
 */
package ru.fenvalin.pf.core.designsystem

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.designsystem.components.LocalSuppressPopups
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfDialog
import ru.fenvalin.pf.core.designsystem.components.pfTestRoot
import ru.fenvalin.pf.core.designsystem.components.setPfExposeTestTags
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DesignSystemTest {
    @get:Rule val chain = PfComposeRule()
    private val rule get() = chain.compose

    @Test
    fun testTagsAreExposedOnlyWhenEnabled() {
        // With exposure off, pfTestRoot returns the bare Modifier, so the comparison gives false.
        // With it on, something is added, giving true.
        val exposed = listOf(false, true).map { expose ->
            setPfExposeTestTags(expose)
            Modifier.pfTestRoot() != Modifier
        }
        // The switch is set through a top-level function and outlives this test, so it is turned
        // off before asserting to leave later tests unaffected.
        setPfExposeTestTags(false)
        assertEquals(listOf(false, true), exposed)
    }

    @Test
    fun buttonClicksOnlyWhenReadyAndNotBusy() {
        var clicks = 0
        rule.setContent {
            PfTheme(dark = false) {
                Column {
                    // A busy button shows busyText in place of its label, which is why the test
                    // finds it by that text.
                    PfButton("busy", { clicks++ }, busy = true, busyText = "Сохраняем…")
                    PfButton("off", { clicks++ }, Modifier.testTag("off"), retryReady = false)
                    PfButton("go", { clicks++ })
                }
            }
        }
        // Of the three clicks, only the one on the ready, idle button counts, so clicks ends at 1.
        rule.onNodeWithText("Сохраняем…").performClick()
        rule.onNodeWithTag("off").performClick()
        rule.onNodeWithText("go").performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun dialogIsNotShownWhilePopupsAreSuppressed() {
        rule.setContent {
            PfTheme(dark = true) {
                // Inside this provider popups are suppressed, so dialog A is never shown, while
                // dialog B outside it is.
                CompositionLocalProvider(LocalSuppressPopups provides true) {
                    PfDialog("A?", "body", "Удалить", {}, {})
                }
                PfDialog("B?", "body", "Удалить", {}, {})
            }
        }
        rule.onNodeWithText("B?").assertExists()
        rule.onNodeWithText("A?").assertDoesNotExist()
    }
}
