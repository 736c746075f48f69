package ru.fenvalin.pf.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J12–J13 from the app's start: analytics of the uploaded sample statement (Jan–Mar 2026). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {
    @get:Rule val app = AppHarness()

    private fun openAnalytics() {
        app.register()
        app.pickStatement()
        app.clickText("Посмотреть аналитику")
        app.waitForText("Март 2026")
    }

    /** J12: the latest month with data, the month before, all time, then without transfers. */
    @Test
    fun analyticsShowsPeriodsAndTransferModes() {
        openAnalytics()
        app.waitForText("Доходы минус расходы")
        app.waitFor { !app.has("analytics.updating") }
        app.compose.onNodeWithContentDescription("Предыдущий месяц", useUnmergedTree = true).performClick()
        app.waitForText("Февраль 2026")
        app.click("analytics.period.all_time")
        app.waitForTag("analytics.period.all_time.range")
        app.click("analytics.transfers")
        app.click("analytics.transfers.without")
        app.waitForText("Без переводов")
    }

    /** J13: "Не подписка" on Кинопоиск takes it out of the regular payments. */
    @Test
    fun dismissRegularPayment() {
        openAnalytics()
        app.waitForText("Кинопоиск")
        app.clickText("Не подписка")
        app.waitForText("Убрали из регулярных платежей")
        app.waitFor { !app.hasText("Кинопоиск") }
    }
}
