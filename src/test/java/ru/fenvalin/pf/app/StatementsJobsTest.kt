/*
 * Covers statement uploads through AppHarness. upload registers, picks the sample statement and
 * waits for its 15 new operations. The tests then read the result screen, its unread lines and the
 * upload history, or check the external link built for a download period. Assertions carry the
 * screen's text as their failure message.
 */
package ru.fenvalin.pf.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J18–J22 from the app's start: upload, download link, result, unread lines, history. */
@RunWith(RobolectricTestRunner::class)
class StatementsJobsTest {
    @get:Rule val app = AppHarness()

    private fun upload() {
        app.register()
        app.pickStatement()
        app.waitForText("Добавили 15 новых операций")
    }

    /** Clicks the first clickable node inside [tag], such as a link in a text. */
    private fun clickInside(tag: String) = app.compose
        .onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(tag)), useUnmergedTree = true).onFirst().performClick()

    @Test
    fun uploadsTheStatementAfterRegistration() {
        upload()
        assertTrue(app.screenText(), app.has("statements.result.new"))
    }

    @Test
    fun downloadLinkForAChosenPeriod() {
        app.register()
        app.click("statements.upload.period")
        app.waitForTag("statements.download_period")
        app.compose.onNodeWithTag("statements.download_period.from").performTextInput("2026-01-01")
        app.compose.onNodeWithTag("statements.download_period.to").performTextInput("2026-03-31")
        app.click("statements.download_period.confirm")
        // The dialog closing shows that the link was handed off, so the started intent can be read
        // next.
        app.waitFor { !app.has("statements.download_period") }
        app.scenario.onActivity { activity ->
            val uri = checkNotNull(shadowOf(activity).nextStartedActivity) { "No browser was opened" }.data
            assertEquals("https://bank.example/statements/?start=2026-01-01&end=2026-03-31&format=ofx", uri.toString())
        }
    }

    @Test
    fun resultShowsTotalsThenDuplicatesOfTheSameFile() {
        upload()
        // The totals split the upload into 14 categorized operations and 1 transfer between own
        // accounts.
        app.waitForText("14 операций разложили по категориям")
        assertTrue(app.screenText(), app.hasText("Расходы") && app.hasText("1 перевод между своими счетами"))
        app.click("statements.result.history")
        app.click("statements.history.upload")
        // The same file uploaded again adds nothing, so the result shows its no-new state.
        app.pickStatement()
        app.waitForTag("statements.result.no_new")
        assertTrue(app.screenText(), app.hasText("Все операции из файла уже были загружены раньше"))
    }

    @Test
    fun unreadLinesOfTheUpload() {
        upload()
        app.waitForTag("statements.result.unread")
        clickInside("statements.result.unread")
        app.waitForTag("statements.unread")
        app.waitForText("Строка 25 · дата не прочитана")
    }

    @Test
    fun historyListsAndDeletesTheUpload() {
        upload()
        app.click("statements.result.history")
        app.waitForText("tbank.ofx")
        // The delete button is found by its content description in the unmerged tree, and the
        // dialog's «Удалить» is clicked in the same tree.
        app.compose.onNodeWithContentDescription("Удалить загрузку", useUnmergedTree = true).performClick()
        app.waitForText("Удалить загрузку?")
        app.compose.onNodeWithText("Удалить", useUnmergedTree = true).performClick()
        app.waitForTag("statements.history.empty")
        assertTrue(app.screenText(), app.hasText("Загрузок пока нет"))
    }
}
