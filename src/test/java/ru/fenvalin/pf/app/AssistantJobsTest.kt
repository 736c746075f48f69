package ru.fenvalin.pf.app

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowSystemClock
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.MockErrorScenario
import java.time.Duration

/** J14–J17 from the app's start: the assistant over the uploaded sample statement. */
@RunWith(RobolectricTestRunner::class)
class AssistantJobsTest {
    @get:Rule val app = AppHarness()

    private fun openChat() {
        app.register()
        app.pickStatement()
        app.clickText("Перейти к операциям")
        app.click("ds.tab.assistant")
        app.waitForTag("assistant.chat")
    }

    private fun ask(question: String) {
        app.compose.onNodeWithTag("ds.chat.input").performTextInput(question)
        app.click("ds.chat.send")
    }

    /** The first question opens the consent (J17 from Chat); once given, the question is sent. */
    private fun consentAndAsk(question: String) {
        ask(question)
        app.waitForTag("assistant.consent")
        app.click("assistant.consent.checkbox")
        app.click("assistant.consent.submit")
        app.waitForTag("assistant.chat")
        app.click("ds.chat.send")
    }

    /** J14: the question and the answer streamed from the statement's March; its chip opens analytics. */
    @Test
    fun askSeesTheStreamedAnswer() {
        openChat()
        consentAndAsk("Сколько расходов в марте?")
        app.waitForTag("assistant.question")
        app.waitForTag("assistant.answer")
        app.waitForText("Расходы за Март 2026")
        app.waitForText("Вопросов на сегодня: 4")
        app.clickText("Аналитика за Март 2026")
        app.waitForTag("analytics.screen")
        app.waitForText("Март 2026")
    }

    /**
     * J16: a failed ask. Its key replays the failure (TERMINAL_FAILURE even forbids a repeat), so once the
     * key's 24 h window has closed, "Повторить" offers "Новый запрос", which asks again under a new key.
     */
    @Test
    fun startNewRequestAfterAFailedAsk() {
        openChat()
        app.mock().backend.run { config = config.copy(errors = mapOf(MockErrorOperation.ASSISTANT_ASK to MockErrorScenario.UNKNOWN_CODE)) }
        ask("Сколько расходов в марте?")
        app.waitForText("Не удалось отправить вопрос")
        ShadowSystemClock.advanceBy(Duration.ofHours(25))
        app.clickText("Повторить")
        app.waitForText("Время повтора истекло")
        app.clickText("Новый запрос")
        app.waitForTag("assistant.consent")
        app.click("assistant.consent.checkbox")
        app.click("assistant.consent.submit")
        app.waitForTag("assistant.chat")
        app.click("ds.chat.send")
        app.waitForText("Расходы за Март 2026")
    }

    /** J16: an answer the model failed to give offers "Повторить"; the retry streams the answer. */
    @Test
    fun retryAFailedAnswer() {
        openChat()
        app.mock().backend.run { config = config.copy(assistantModelErrors = 1) }
        consentAndAsk("Сколько расходов в марте?")
        app.waitForText("Не получилось ответить")
        app.click("assistant.answer.failed.retry")
        app.waitForText("Расходы за Март 2026")
    }

    /** J15: the mic, the platform recognizer's result appended to the draft. */
    @Test
    fun dictateAQuestion() {
        openChat()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        app.click("ds.chat.voice")
        app.waitForTag("assistant.voice.panel")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        app.waitForText("Говорите, я слушаю")
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("траты на такси в марте"))
        })
        app.waitForText("траты на такси в марте")
    }

    /** J17 from Profile: the consent given there shows as given. */
    @Test
    fun grantConsentFromProfile() {
        openChat()
        app.openProfileTab()
        app.clickText("Дать согласие на передачу данных")
        app.waitForTag("assistant.consent")
        app.click("assistant.consent.checkbox")
        app.click("assistant.consent.submit")
        app.waitForText("Согласие на передачу данных")
        app.waitForText("Отозвать")
    }
}
