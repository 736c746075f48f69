/*
 * Runs AnalyticsViewModel against the in-process MockPfApi, with a really registered user and a
 * bank statement read from a test resource. screen() must run first. It installs an unconfined
 * Main dispatcher on the test scheduler and builds the api. It then signs up through phone
 * verification, saves the session, uploads the statement and returns a view model that has
 * finished its first load. Fake repositories expose shared flows that the tests emit into to force
 * reloads, and a fake tracker records events.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import ru.fenvalin.pf.mock.MemoryTokenStore
import android.app.Application
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.UploadFile
import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.InsightCardData
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.designsystem.PfComposeRule
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.operations.api.OperationsRepository
import ru.fenvalin.pf.feature.statements.api.StatementsEvent
import ru.fenvalin.pf.feature.statements.api.StatementsRepository
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockPfApi

/** J12/J13 through the view model and the in-process server, with a three-month T-Bank statement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsViewModelTest {
    @get:Rule val chain = PfComposeRule()
    /**
     * Read once per test instance. The !! fails construction if the resource is missing.
     */
    private val ofx = String(javaClass.getResource("/ru/fenvalin/pf/mock/tbank.ofx")!!.readBytes())
    /**
     * Has no replay, so an emission reaches only collectors already subscribed. That is why tests
     * emit only after screen() has started the view model.
     */
    private val statementEvents = MutableSharedFlow<StatementsEvent>()
    private val categoryChanges = MutableSharedFlow<Unit>()
    /**
     * Events passed to the fake tracker, in order. Their params are ignored.
     */
    private val tracked = mutableListOf<Event>()
    /**
     * Assigned by screen(). upload() and the dismiss test reach the server through it.
     */
    private lateinit var api: MockPfApi


    /**
     * screen() replaces Main, so each test restores it here.
     */
    @After fun tearDown() = Dispatchers.resetMain()

    /** A signed-in user of the in-process server, holding [statement] when given, and the screen's view model. */
    private suspend fun TestScope.screen(statement: String? = ofx): AnalyticsViewModel {
        // Sharing testScheduler makes work launched on Main start eagerly and run on the same
        // virtual time that advanceUntilIdle drives.
        Dispatchers.setMain(UnconfinedTestDispatcher(testScheduler))
        // Moscow-zoned clock that starts at NOW and moves with virtual time.
        val clock = object : Clock {
            override val zone = Clock.MOSCOW
            override fun now() = NOW.plus(Duration.ofMillis(testScheduler.currentTime))
        }
        val store = MemoryTokenStore()
        // The last lambda gives the server the elapsed virtual milliseconds.
        api = MockPfApi(null, clock, store, MockConfig(), ClientVersion("0.2.20", 1), ServiceGate()) { testScheduler.currentTime }
        // Both verification and registration name the published personal-data consent version.
        val pd = api.backend.consents.publishedVersion(ConsentType.PERSONAL_DATA)
        val call = api.auth.startPhoneVerification(IdempotencyKey.random(), StartPhoneVerificationRequest("+79991234567", true, pd, true))
        // The last event of the verification stream carries the registration token. The !! fails
        // if it does not.
        val verified = api.auth.streamPhoneVerification(call.verificationToken).toList().last()
        val user = api.auth.register(IdempotencyKey.random(), RegisterRequest(verified.registrationToken!!, pd))
        // The epoch "epoch" matches the SignedIn state the fake session repository reports.
        store.save(TokenStore.Session(user.userId, TokenPair(user.accessToken, user.refreshToken), "epoch"))
        // With statement null the user starts with no data.
        statement?.let { upload(it) }
        // Reports no pending import and no first-import hints, so only events affect the view
        // model.
        val statements = object : StatementsRepository {
            override val events = statementEvents
            override fun lastResult(uploadId: String): ImportResult? = null
            override suspend fun pendingAnalyticsImport(): Long? = null
            override suspend fun analyticsImportReady(revision: Long) = Unit
            override suspend fun consumeFirstImportHints() = false
        }
        // Shares this test's flow, so emitting into categoryChanges reaches the view model.
        val operations = object : OperationsRepository { override val categoryChanges = this@AnalyticsViewModelTest.categoryChanges }
        val session = object : SessionRepository {
            override val state = MutableStateFlow<SessionState>(SessionState.SignedIn(user.userId, "epoch"))
            override fun consumeSignOutReason(): String? = null
            override val justRegistered = false
            override fun consumeJustRegistered() = false
            override suspend fun signOut(reason: String?) = Unit
        }
        val tracker = object : Tracker {
            override fun track(event: Event, params: Map<String, String>) { tracked += event }
            override fun setUserId(userId: String?) = Unit
        }
        // onResume(null) starts the first load with default params. advanceUntilIdle lets it
        // finish before the tests read state.
        return AnalyticsViewModel(
            api.analytics, api.assistant, statements, operations, StaticFlags(), tracker,
            ReportZone { ZoneId.of("Europe/Moscow") }, { testScheduler.currentTime }, session,
        ).also { it.onResume(null); advanceUntilIdle() }
    }

    /**
     * The stream factory re-reads the same bytes on each call, and the declared size matches them.
     */
    private suspend fun upload(text: String) = text.toByteArray().let { bytes ->
        api.statements.upload(IdempotencyKey.random(), UploadFile("tbank.ofx", bytes.size.toLong()) { bytes.inputStream() })
    }

    /**
     * Null until a load has produced data.
     */
    private fun AnalyticsViewModel.params() = state.value.data?.params

    /**
     * single fails if the block is missing or appears twice.
     */
    private fun AnalyticsViewModel.regular() = state.value.data!!.blocks.single { it.id == "regular_payments" }

    private fun TestScope.goTo(vm: AnalyticsViewModel, key: String) { vm.goTo(PeriodKey(key)); advanceUntilIdle() }

    @Test
    fun periodSwitchingKeepsTheShownPeriodWhenTheServerRefusesIt() = runTest {
        val vm = screen()
        goTo(vm, "2026-03")
        // A month key gives month params, with transfers included by default.
        assertEquals(AnalyticsParams(PeriodTypeCode.MONTH, PeriodKey("2026-03"), TransferMode.WITH), vm.params())
        vm.setPeriodType(PeriodTypeCode.QUARTER)
        advanceUntilIdle()
        assertEquals(PeriodTypeCode.QUARTER, vm.params()!!.period)
        val quarter = vm.params()
        // A year is coarser than a quarter: refused, the quarter stays on screen with a retry.
        goTo(vm, "2026")
        assertEquals(quarter, vm.params())
        // The refused request is kept for a retry. Its second element is the key that was asked
        // for.
        assertNotNull(vm.state.value.periodChangeErrorPresentation)
        assertEquals(PeriodKey("2026"), vm.failedPeriodRequest!!.second)
        // A route's params that do not fit together are not applied.
        vm.onResume(AnalyticsParams(PeriodTypeCode.MONTH, PeriodKey("2026-Q1"), TransferMode.WITH))
        advanceUntilIdle()
        assertEquals(quarter, vm.params())
    }

    @Test
    fun screenSwitchesTransferModeFromItsSheet() = runTest {
        val vm = screen()
        val opened = mutableListOf<Any>()
        chain.compose.setContent {
            // The first two AnalyticsActions callbacks record what they receive. The others do
            // nothing.
            AnalyticsScreen(null, AnalyticsActions({ opened += it }, { opened += it }, {}, { _, _ -> }, null), vm)
        }
        // The transfers control opens a sheet. Choosing the without option sets the mode and
        // closes the sheet.
        chain.compose.onNodeWithTag("analytics.transfers").performClick()
        chain.compose.onNodeWithTag("analytics.transfers.without").performClick()
        advanceUntilIdle()
        // advanceUntilIdle finishes the reload, and waitForIdle lets compose catch up before the
        // assertions.
        chain.compose.waitForIdle()
        assertEquals(TransferMode.WITHOUT, vm.params()!!.transferMode)
        assertNull(vm.state.value.sheet)
        chain.compose.onNodeWithTag("analytics.ask").performClick()
        // The ask button hands over the current transfer mode, so the record holds WITHOUT once.
        assertEquals(listOf<Any>(TransferMode.WITHOUT), opened)
    }

    @Test
    fun chartPagesToOlderMonths() = runTest {
        // Moving the statement's start tag two years earlier gives the server older months to page
        // into.
        val vm = screen(ofx.replace("<DTSTART>20260101", "<DTSTART>20240101"))
        goTo(vm, "2026-03")
        fun points() = vm.state.value.chartBlock!!.decode(ChartData.serializer())!!.points
        // A first page holds 12 monthly points. Loading older prepends 12 more, giving 24.
        assertEquals(12, points().size)
        assertEquals(true, vm.state.value.chartHasOlder)
        vm.loadChartPage(older = true)
        advanceUntilIdle()
        assertEquals(24, points().size)
        // After prepending, the highlight index must move with the points so it still picks the
        // selected month. take(7) keeps the year and month of the point's start date.
        assertEquals("2026-03", points()[vm.state.value.chartBlock!!.decode(ChartData.serializer())!!.highlightIndex!!].range.from.toLocalDate().toString().take(7))
    }

    @Test
    fun dismissRegularPayment() = runTest {
        val vm = screen()
        goTo(vm, "2026-03")
        val block = vm.regular()
        // A payment the server does not know: refused, the list stays and the failure is said.
        vm.onAction(block, BlockAction(ActionType.DISMISS_REGULAR_PAYMENT, paymentId = "00000000-0000-4000-8000-000000000000")) {}
        advanceUntilIdle()
        assertEquals("Не получилось убрать. Попробуйте ещё раз", vm.state.value.snackbar)
        assertEquals(listOf("Кинопоиск"), titles(vm))
        // Success: gone from the list, tracked, confirmed.
        val action = BlockAction(ActionType.DISMISS_REGULAR_PAYMENT, paymentId = paymentId(block))
        // Clears the failure message, so the next assertion sees only the new one.
        vm.consumeSnackbar()
        vm.onAction(block, action) {}
        advanceUntilIdle()
        assertEquals("Убрали из регулярных платежей", vm.state.value.snackbar)
        // Only the successful dismissal is tracked. The refused one added nothing.
        assertEquals(listOf(Events.ANALYTICS_REGULAR_DISMISSED), tracked)
        assertEquals(emptyList<String>(), titles(vm))
        // The statement is gone: the server keeps the change but has no period to show it in.
        val uploadId = api.statements.listStatements().uploads.single().uploadId
        // Deleting the only upload leaves the server with no period covering the selected month.
        api.statements.deleteUpload(uploadId)
        vm.onAction(block, action) {}
        advanceUntilIdle()
        assertEquals("Изменение сохранено, но данные для этого периода недоступны. Обновите аналитику", vm.state.value.snackbar)
        // The view model falls back to the month type with no date.
        assertEquals(PeriodTypeCode.MONTH to null, vm.period to vm.date)
    }

    private fun paymentId(block: ru.fenvalin.pf.core.api.model.Block) =
        block.decode(InsightCardData.serializer())!!.items.firstNotNullOf { it.button?.paymentId }

    private fun titles(vm: AnalyticsViewModel) = vm.regular().decode(InsightCardData.serializer())!!.items.map { it.title }

    @Test
    fun reloadsWhenStatementsOrOperationsChange() = runTest {
        val vm = screen(statement = null)
        // Without a statement the first load reports no data.
        assertEquals(false, vm.state.value.data!!.hasData)
        upload(ofx)
        // Any statements event triggers a reload, so UploadDeleted with an unrelated id is enough.
        statementEvents.emit(StatementsEvent.UploadDeleted("any"))
        advanceUntilIdle()
        assertEquals(true, vm.state.value.data!!.hasData)
        val responses = vm.state.value.response
        categoryChanges.emit(Unit)
        advanceUntilIdle()
        // One category change gives exactly one more response.
        assertEquals(responses + 1, vm.state.value.response)
    }

    private companion object {
        /**
         * Fixed start instant at the Moscow offset. The test clock adds virtual time to it.
         */
        val NOW: OffsetDateTime = OffsetDateTime.parse("2026-04-02T12:00:00+03:00")
    }
}
