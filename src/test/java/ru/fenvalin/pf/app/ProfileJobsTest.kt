/*
 * Covers the profile tab of a user who registered with the code 1357 and skipped the upload: the
 * theme choice, the data consent and the account deletion behind the code.
 */
package ru.fenvalin.pf.app

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23–J25 from the app's start: the profile tab of a newly registered user. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @get:Rule val app = AppHarness()

    private fun openProfile() {
        app.register()
        app.click("statements.upload.skip")
        app.openProfileTab()
    }

    /**
     * True while at least one node both shows the text and is marked selected, which is how the
     * chosen theme option appears.
     */
    private fun selected(text: String) = app.compose.onAllNodes(
        androidx.compose.ui.test.hasText(text).and(androidx.compose.ui.test.isSelected()),
    ).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun themeChangeIsKeptAndApplied() {
        openProfile()
        app.clickText("Тёмная")
        app.waitFor { selected("Тёмная") }
        // Reads the stored preference from the activity; recreate then checks that a new activity
        // shows the same selection.
        app.scenario.onActivity { assertEquals("dark", runBlocking { it.preferences.theme.first() }) }
        app.scenario.recreate()
        app.waitFor { selected("Тёмная") }
    }

    @Test
    fun consentGrantedThenRevoked() {
        openProfile()
        app.clickText("Дать согласие на передачу данных")
        app.click("assistant.consent.checkbox")
        app.click("assistant.consent.submit")
        // The revoke action is clicked right after the submit, because the profile offers
        // «Отозвать» once the consent is given.
        app.clickText("Отозвать")
        app.waitForText("Согласие отозвано")
        app.waitForText("Дать согласие на передачу данных")
    }

    @Test
    fun deleteAccountAfterPasscodeEndsOnDeletedScreen() {
        openProfile()
        app.clickText("Удалить аккаунт")
        app.enterCode("1357")
        app.clickText("Удалить навсегда")
        app.waitForTag("auth.deleted")
    }
}
