/*
 * Drives the assistant feature under Robolectric through ChatViewModel, AiConsentViewModel and
 * rememberVoiceInput, against MockPfApi. server builds a fresh mock backend with a signed-in user,
 * one expense on the ledger and, by default, granted consent. Tests that need another limit or no
 * consent call server again, which replaces api. The clock reads the mutable now field on every
 * call, so a test moves to the next day by reassigning it. With an unconfined Main dispatcher each
 * send finishes before the next line runs, so ask can read the answer straight from state.
 */
package ru.fenvalin.pf.feature.assistant

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.SavedStateHandle
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel
import ru.fenvalin.pf.feature.assistant.impl.ui.CONSENT_REQUIRED
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatEvent
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatItem
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel
import ru.fenvalin.pf.feature.assistant.impl.ui.rememberVoiceInput
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockPfApi
import ru.fenvalin.pf.mock.domain.LedgerEntry

/** J14–J17 through ChatViewModel, AiConsentViewModel and rememberVoiceInput over the mock server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AssistantTest {
    /**
     * clock reads this on every call. Reassigning it moves time for both the mock server and the
     * chat view model, since both are built with clock.
     */
    private var now = OffsetDateTime.parse("2026-03-10T12:00:00+03:00")
    private val clock = object : Clock {
        override fun now() = now
        override val zone: ZoneId = Clock.MOSCOW
    }
    /**
     * Elapsed time never advances in these tests.
     */
    private val elapsed = ElapsedClock { 1_000L }
    /**
     * An in-memory token store. updateTokens always refuses, so the tokens stay as server saved
     * them.
     */
    private val tokens = object : TokenStore {
        override val session = MutableStateFlow<TokenStore.Session?>(null)
        override suspend fun current() = session.value
        override suspend fun save(session: TokenStore.Session) { this.session.value = session }
        override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair) = false
        override suspend fun clear() { session.value = null }
    }
    private val tracker = object : Tracker {
        override fun track(event: Event, params: Map<String, String>) = Unit
        override fun setUserId(userId: String?) = Unit
    }
    private lateinit var api: MockPfApi

    @Before
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        server(MockConfig())
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Replaces api with a new mock, creates a user and stores its tokens. It then adds one
     * 450-ruble expense in the transport category, dated a day before now, so spending questions
     * have data to report.
     */
    private fun server(config: MockConfig, consent: Boolean = true) = runBlocking {
        api = MockPfApi(null, clock, tokens, config, ClientVersion("1.0", 1), ServiceGate(elapsed), elapsed)
        val user = api.backend.createUser("+79990000000", "1")
        tokens.save(TokenStore.Session(user, api.backend.issueTokens(user)))
        api.backend.requireSession()
        api.backend.ledger.add(listOf(LedgerEntry("op", "up", "acc", now.minusDays(1), OperationKind.EXPENSE, true,
            Money.ofRubles(450), "RUB", "Такси", "", "cat_transport")))
        if (consent) grantConsent()
    }

    /**
     * Checks the consent rule on the way. Granting before acceptance is ticked fails with
     * CONSENT_REQUIRED, and ticking then granting again succeeds. The first state is captured
     * before setAccepted changes it.
     */
    private fun grantConsent() = AiConsentViewModel(api.auth, api.profile, elapsed).run {
        grant()
        val unticked = state.value
        setAccepted(true)
        grant()
        assertEquals(CONSENT_REQUIRED, unticked.error)
        assertFalse(unticked.granted)
        assertTrue(state.value.granted)
    }

    private fun chat() = ChatViewModel(SavedStateHandle(), api.assistant, tracker, clock, elapsed, api.profile)

    /**
     * Sends the text and returns the last item, which must be an Answer. The cast throws if send
     * did not append one.
     */
    private fun ChatViewModel.ask(text: String): ChatItem.Answer {
        setDraft(text)
        send()
        return state.value.items.last() as ChatItem.Answer
    }

    @Test
    fun asksAndStreamsAnswerWithinTheDraftChecks() {
        val vm = chat()
        // A blank draft sends nothing. A draft longer than 2,000 characters is clipped, so 2,100
        // x's leave 2,000.
        vm.setDraft("   ")
        vm.send()
        assertTrue(vm.state.value.items.isEmpty())
        vm.setDraft("x".repeat(2_100))
        assertEquals(2_000, vm.state.value.draft.length)

        val answer = vm.ask("Сколько я потратил на такси?")
        assertEquals(AnswerStatus.COMPLETE, answer.status)
        assertTrue(answer.blocks.single().text!!.startsWith("Расходы за"))
        assertEquals(2, answer.chips.size)
        assertEquals(listOf("Сколько я потратил на такси?"), vm.state.value.items.filterIsInstance<ChatItem.Question>().map { it.text })
        assertEquals("", vm.state.value.draft)
        // With the default config, one answered question leaves four known remaining. A question
        // the mock cannot answer comes back FAILED.
        assertEquals(4, vm.state.value.knownRemaining)
        assertEquals(AnswerStatus.FAILED, vm.ask("Какая завтра погода?").status)
    }

    @Test
    fun dailyLimitRunsOutAndResetsNextDay() {
        server(MockConfig(assistantDailyLimit = 1))
        val vm = chat()
        vm.ask("Сколько я потратил?")
        // With a daily limit of 1, one answer uses it up. A further send adds no items, so the
        // list still holds one question and one answer.
        assertTrue(vm.state.value.limitExhausted)
        vm.setDraft("А доходы?")
        vm.send()
        assertEquals(2, vm.state.value.items.size)
        assertEquals(0, vm.state.value.limit?.remaining)

        // On the next day, refresh restores the remaining count to the limit.
        now = now.plusDays(1)
        vm.refresh()
        assertFalse(vm.state.value.limitExhausted)
        assertEquals(1, vm.state.value.limit?.remaining)
    }

    @Test
    fun retryIsAllowedAfterAModelErrorAndRefusedOtherwise() {
        val vm = chat()
        // A question the mock cannot answer fails without being retryable. Here only the model
        // error makes an answer retryable.
        assertFalse(vm.ask("Какая завтра погода?").retryable)
        api.backend.config = api.backend.config.copy(assistantModelErrors = 1)
        val failed = vm.ask("Сколько я потратил на такси?")
        assertTrue(failed.retryable)
        // Neither failed answer used up a question, so five remain. That is one more than after a
        // completed answer.
        assertEquals(5, vm.state.value.knownRemaining)
        // The retry replaces the failed answer with a new one under a new id.
        vm.retry(failed.id)
        val replaced = vm.state.value.items.last() as ChatItem.Answer
        assertEquals(AnswerStatus.COMPLETE, replaced.status)
        assertTrue(replaced.id != failed.id && vm.state.value.items.none { it.id == failed.id })

        // Retrying a completed answer is refused. Its id is reported in failedRetryAnswerId, and
        // it stays the last item.
        vm.retry(replaced.id)
        assertEquals(replaced.id, vm.state.value.failedRetryAnswerId)
        assertEquals(replaced.id, (vm.state.value.items.last() as ChatItem.Answer).id)
    }

    @Test
    fun consentIsAskedForThenGrantedAndTheQuestionGoesThrough() {
        server(MockConfig(), consent = false)
        val vm = chat()
        vm.setDraft("Сколько я потратил?")
        // Without consent the question is held back. The state asks for consent and raises
        // OPEN_CONSENT, which the screen must consume.
        vm.send()
        assertTrue(vm.state.value.consentRequired)
        assertEquals(ChatEvent.OPEN_CONSENT, vm.state.value.event)
        vm.consumeEvent()

        grantConsent()
        vm.onConsentGranted()
        // No new setDraft comes before this send, so the draft kept through the consent step is
        // what goes through.
        vm.send()
        assertFalse(vm.state.value.consentRequired)
        assertEquals(AnswerStatus.COMPLETE, (vm.state.value.items.last() as ChatItem.Answer).status)
    }

    @Test
    fun dictatedTextIsAppendedToTheDraft() {
        val vm = chat()
        vm.setDraft("Сколько")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Microphone permission is granted and on-device recognition is reported available before
        // the voice input is composed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        lateinit var start: () -> Unit
        activity.setContent { start = rememberVoiceInput(onResult = vm::appendVoiceText).start }
        // Idling the main looper lets the composition run and assign start.
        shadowOf(Looper.getMainLooper()).idle()
        start()
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(" на такси "))
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The recognized text is trimmed and appended to the existing draft after one space.
        assertEquals("Сколько на такси", vm.state.value.draft)
    }
}
