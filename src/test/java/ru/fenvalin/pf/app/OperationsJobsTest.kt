/*
 * Drives the operations feed end to end through AppHarness. Each test first registers, uploads the
 * sample statement and leaves the result screen, then waits for a feed row before it reads the
 * feed, searches, opens an operation's details or changes its category. Plain checks go through
 * check, which puts the screen's text into the failure message.
 */
package ru.fenvalin.pf.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J8–J11 from the app's start: the feed, search, an operation's details and its category. */
@RunWith(RobolectricTestRunner::class)
class OperationsJobsTest {
    @get:Rule val app = AppHarness()

    /** A new user with the sample statement uploaded, on the operations feed. */
    private fun feed() {
        app.register()
        app.pickStatement()
        app.click("statements.result.done")
        app.waitForTag("operations.feed.row")
    }

    /** Scrolls the feed to the first operation titled [title] and opens it. */
    private fun open(title: String) {
        // The list is lazy, so the row is scrolled into composition before it can be found;
        // onFirst picks the first match when a title appears in several rows.
        app.compose.onNodeWithTag("operations.feed.list").performScrollToNode(hasText(title))
        app.compose.onAllNodesWithText(title, useUnmergedTree = true).onFirst().performClick()
        app.waitForTag("operations.detail.title")
    }

    private fun check(condition: Boolean) = assertTrue(app.screenText(), condition)

    @Test
    fun feedShowsTheUploadedOperations() {
        feed()
        check(app.hasText("25 МАРТА") && app.hasText("Между своими счетами") && app.hasText("Расходы"))
        app.compose.onNodeWithTag("operations.feed.list").performScrollToNode(hasText("ООО Ромашка"))
        check(app.hasText("Зарплата"))
    }

    @Test
    fun searchFindsByTextAndCountsThem() {
        feed()
        app.click("operations.feed.search")
        app.waitForTag("operations.search.query")
        app.compose.onNodeWithTag("operations.search.query").performTextInput("Кофейня")
        app.waitForTag("operations.search.count")
        // The count agrees with the Russian plural, so 4 takes «операции».
        app.waitForText("Найдено: 4 операции")
        // Another merchant's row must have left the filtered list.
        check(!app.hasText("Пятёрочка"))
    }

    @Test
    fun detailOfAnOperation() {
        feed()
        open("Кофейня Зерно")
        app.waitForText("Кафе и рестораны")
        check(app.hasText("Из выписки"))
    }

    @Test
    fun changeTheCategoryOfAnOperation() {
        feed()
        open("Кофейня Зерно")
        app.click("operations.detail.category")
        app.click("operations.category.cat_shopping")
        app.click("operations.detail.save")
        app.waitForText("Вы выбрали сами")
        check(app.hasText("Покупки"))
        // The feed learns of the change and shows the new category.
        app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForTag("operations.feed.list")
        // performScrollToNode fails if no feed row shows the new category, so this line is the
        // assertion.
        app.compose.onNodeWithTag("operations.feed.list").performScrollToNode(hasText("Покупки"))
    }
}
