/*
 * Tests the mock backend (MockPfApi) end to end. Each test builds a fresh server whose clock and
 * time source follow the coroutine test scheduler's virtual time. It signs in through phone
 * verification, then drives statements, consents, analytics or the assistant. The server reads its
 * session from the MemoryTokenStore the test writes to, so signIn must run before any call that
 * needs a user, and overwriting the stored session changes whom the server sees. Scenario switches
 * are reached through api.backend, and failures are checked only by the raw code of the thrown
 * AppError.
 */
package ru.fenvalin.pf.mock

import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.ImportEvent
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.UploadFile
import ru.fenvalin.pf.core.api.model.AnalyticsIntegrity
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodInfo
import ru.fenvalin.pf.core.api.model.AnswerErrorCode
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AskRequest
import ru.fenvalin.pf.core.api.model.AssistantConsentGrant
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.InsightCardData
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.TileGroupData
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.api.model.VerificationStatus
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.mock.domain.AnalyticsServerTexts

/** The server's rules through its Api surface, driven as the app drives it (Robolectric, as runTest looks for Android). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MockServerTest {
    /**
     * The sample statement sits next to this class in test resources, since a relative resource
     * name resolves against the class's package; the `!!` makes a missing file fail at
     * construction.
     */
    private val ofx = javaClass.getResource("tbank.ofx")!!.readBytes()


    /**
     * Server time is NOW plus the scheduler's virtual milliseconds, and the last constructor
     * argument reads the same counter. For example, after advanceTimeBy(one day) now() gives
     * 2026-04-03T12:00+03:00. The store is returned so tests can save or replace the session.
     */
    private fun TestScope.server(): Pair<MockPfApi, MemoryTokenStore> {
        val clock = object : Clock {
            override val zone = Clock.MOSCOW
            override fun now() = NOW.plus(Duration.ofMillis(testScheduler.currentTime))
        }
        val store = MemoryTokenStore()
        return MockPfApi(null, clock, store, MockConfig(), ClientVersion("0.2.20", 1), ServiceGate(), { testScheduler.currentTime }) to store
    }

    /**
     * A new random key per call makes every request a separate operation unless a test passes one
     * key twice on purpose.
     */
    private fun key() = IdempotencyKey.random()
    /**
     * Requests carry the currently published personal-data version; a stale string such as "old"
     * is rejected (see consentScenarios).
     */
    private suspend fun MockPfApi.pd() = backend.consents.publishedVersion(ConsentType.PERSONAL_DATA)

    /** J1–J3: request a call, wait until the server hears it, register; the same number later signs in. */
    private suspend fun MockPfApi.signIn(store: MemoryTokenStore, phone: String = "+7 999 123-45-67"): Boolean {
        // toList returns only once the server closes the stream, and the next assert requires
        // exactly PENDING then VERIFIED.
        val call = auth.startPhoneVerification(key(), StartPhoneVerificationRequest(phone, true, pd(), true))
        val events = auth.streamPhoneVerification(call.verificationToken).toList()
        assertEquals(listOf(VerificationStatus.PENDING, VerificationStatus.VERIFIED), events.map { it.status })
        val verified = events.last()
        // A new number must register with the registration token. A known number gets tokens
        // straight from verification, and they are saved with an empty user id.
        if (verified.isNewUser == true) {
            val user = auth.register(key(), RegisterRequest(verified.registrationToken!!, pd()))
            store.save(TokenStore.Session(user.userId, TokenPair(user.accessToken, user.refreshToken)))
        } else {
            store.save(TokenStore.Session("", TokenPair(verified.accessToken!!, verified.refreshToken!!)))
        }
        // True only when a registration happened, which lets a test tell the first sign-in from a
        // repeat.
        return verified.isNewUser == true
    }

    /**
     * The stream lambda opens a fresh stream of the bytes whenever it is called.
     */
    private suspend fun MockPfApi.upload(bytes: ByteArray, key: IdempotencyKey = key(), name: String = "tbank.ofx") =
        statements.upload(key, UploadFile(name, bytes.size.toLong()) { bytes.inputStream() })

    /**
     * If the block does not throw, or throws something other than AppError, the raw code compared
     * is null, so the assertion fails.
     */
    private suspend fun fails(code: String, block: suspend () -> Unit) {
        val error = runCatching { block() }.exceptionOrNull()
        assertEquals(code, (error as? AppError)?.rawCode)
    }

    @Test
    fun signInRegistersThenRecognisesTheNumber() = runTest {
        val (api, store) = server()
        assertTrue(api.signIn(store))
        // The number given with spaces and dashes comes back normalised as "+79991234567".
        assertEquals("+79991234567", api.profile.getProfile().phone)
        assertTrue(!api.signIn(store))
        // Tokens the server never issued make the profile call fail with INVALID_TOKEN.
        fails("INVALID_TOKEN") { store.save(TokenStore.Session("u", TokenPair("a", "r"))); api.profile.getProfile() }
    }

    @Test
    fun uploadParsesChecksAndReplays() = runTest {
        val (api, store) = server()
        api.signIn(store)
        val key = key()
        val accepted = api.upload(ofx, key)
        val result = (api.statements.streamProgress(accepted.uploadId).last() as ImportEvent.Complete).result
        // Fifteen operations, all new, none duplicate, and one line the parser could not read.
        assertEquals(listOf(15, 15, 0, 1), listOf(result.operationCount, result.newCount, result.duplicateCount, result.unreadCount))
        assertEquals(1, result.ownTransferCount)
        // Same key and same bytes replay the first answer instead of starting another import.
        assertEquals(accepted, api.upload(ofx, key))
        // Appending one byte keeps the key but changes the content, so the key is refused.
        fails("IDEMPOTENCY_CONFLICT") { api.upload(ofx + 1, key) }
        val again = api.statements.streamProgress(api.upload(ofx).uploadId).last() as ImportEvent.Complete
        // A new key with the same file imports nothing new and reports all 15 as duplicates.
        assertEquals(listOf(0, 15), listOf(again.result.newCount, again.result.duplicateCount))
        val unread = api.statements.unreadLines(accepted.uploadId).single()
        assertEquals(25 to "Не удалось прочитать дату", unread.lineNumber to unread.reason)
        val csvKey = key()
        fails("CSV_NOT_ACCEPTED") { api.upload("date;sum;name\n2026-03-01;-5;a\n2026-03-02;-6;b".toByteArray(), csvKey) }
        // Repeating the rejected CSV with the same key gives the same rejection, not an
        // idempotency conflict.
        fails("CSV_NOT_ACCEPTED") { api.upload("date;sum;name\n2026-03-01;-5;a\n2026-03-02;-6;b".toByteArray(), csvKey) }
        fails("WRONG_FORMAT") { api.upload("%PDF-1.7\n...".toByteArray()) }
        // Swapping the sample's bank identifiers for others makes an otherwise valid statement
        // fail the bank check.
        fails("WRONG_BANK") { api.upload(String(ofx).replace("044525974", "044525225").replace("Tinkoff", "Other").toByteArray()) }
    }

    @Test
    fun consentScenarios() = runTest {
        val (api, store) = server()
        // Consent versions are checked before any user exists.
        fails("CONSENT_OUTDATED") { api.auth.startPhoneVerification(key(), StartPhoneVerificationRequest("9991234567", true, "old", true)) }
        // The rejection switch stays on until reset to null, so it must be cleared before the next
        // sign-in.
        api.backend.consents.setRegisterRejection(MockConsentScenarios.RegisterRejection.REQUIRED)
        fails("CONSENT_REQUIRED") { api.signIn(store) }
        api.backend.consents.setRegisterRejection(null)
        api.signIn(store, "9990000000")
        // A signed-in user without assistant consent cannot ask.
        fails("CONSENT_REQUIRED") { api.assistant.ask(key(), AskRequest("Сколько я потратил?")) }
        api.backend.consents.publish(ConsentType.ASSISTANT, "2027-01-01")
        // Once a newer version is published, granting the older one fails and only the newer one
        // is accepted.
        fails("CONSENT_OUTDATED") { api.profile.grantAssistantConsent(AssistantConsentGrant("2026-09-28")) }
        assertTrue(api.profile.grantAssistantConsent(AssistantConsentGrant("2027-01-01")).assistantConsent!!.granted)
        // The snapshot is expected to list both versions in this order.
        assertEquals(listOf("2026-09-28", "2027-01-01"), api.backend.consents.snapshot().grantVersions)
    }

    @Test
    fun analyticsOfSampleMonth() = runTest {
        val (api, store) = server()
        api.signIn(store)
        api.upload(ofx)
        val march = api.analytics.getAnalytics(PeriodTypeCode.MONTH, "2026-03", TransferMode.WITHOUT)
        // The response must pass the integrity check before any block is decoded.
        AnalyticsIntegrity.requireValid(march)
        val tiles = march.blocks.single { it.id == "tiles" }.decode(TileGroupData.serializer())!!.tiles.associate { it.id to it.value }
        assertEquals(534_900.0, tiles["expense"])
        assertEquals(10_000_000.0, tiles["income"])
        assertEquals(3, march.state!!.fullMonths)
        assertEquals("2026-02", march.navigation!!.previous!!.value)
        val regular = march.blocks.single { it.id == "regular_payments" }.decode(InsightCardData.serializer())!!
        assertEquals(listOf("Кинопоиск"), regular.items.map { it.title })
        val small = march.blocks.single { it.id == "small_frequent" }.decode(InsightCardData.serializer())!!
        assertEquals(100_000.0, small.value)
        val withTransfers = api.analytics.getAnalytics(PeriodTypeCode.MONTH, "2026-03", TransferMode.WITH)
        // Including transfers raises the expense tile by 1,000,000, from 534,900 to 1,534,900.
        assertEquals(1_534_900.0, withTransfers.blocks.single { it.id == "tiles" }.decode(TileGroupData.serializer())!!.tiles.single { it.id == "expense" }.value)
    }

    @Test
    fun quarterTotalCaptionEndsAtTheLastMonthWithData() {
        val start = OffsetDateTime.parse("2026-01-01T00:00:00+03:00")
        val end = OffsetDateTime.parse("2026-04-01T00:00:00+03:00")
        // The range ends at the instant April begins.
        val quarter = AnalyticsPeriodInfo(DateRange(start, end), false, Coverage.PARTIAL, start, end, emptyList())
        // The caption stops at March, so that end instant is not counted as an April month.
        assertEquals("январь–март", AnalyticsServerTexts.totalCaption(PeriodTypeCode.QUARTER, quarter))
    }

    @Test
    fun assistantDailyLimitAndOffTopicPolicy() = runTest {
        val (api, store) = server()
        api.signIn(store)
        api.upload(ofx)
        api.profile.grantAssistantConsent(AssistantConsentGrant(api.backend.consents.publishedVersion(ConsentType.ASSISTANT)))
        val offTopic = api.assistant.ask(key(), AskRequest("Какая завтра погода?"))
        val error = api.assistant.streamAnswer(offTopic.answerId).last() as AnswerEvent.Error
        // The off-topic request is accepted at ask time and fails only at the end of its answer
        // stream.
        assertEquals(AnswerErrorCode.OFF_TOPIC, error.event.code)
        repeat(5) {
            val asked = api.assistant.ask(key(), AskRequest("Сколько я потратил в марте?"))
            assertTrue((api.assistant.streamAnswer(asked.answerId).last() as AnswerEvent.Done).event.charged)
        }
        // Five charged answers exhaust the daily allowance, so the limit is five.
        assertEquals(0, api.assistant.getLimit().remaining)
        fails("LIMIT_EXCEEDED") { api.assistant.ask(key(), AskRequest("А в феврале?")) }
        // Moving virtual time one day forward starts a new day for the daily limit.
        testScheduler.advanceTimeBy(Duration.ofDays(1).toMillis())
        // These asks are never streamed.
        repeat(5) { api.assistant.ask(key(), AskRequest("Расскажи анекдот")) }
        // The sixth quick ask hits a separate rate limit, not the daily one.
        fails("RATE_LIMITED") { api.assistant.ask(key(), AskRequest("Сколько ушло на кафе?")) }
        // The five unstreamed asks did not lower the daily allowance.
        assertEquals(5, api.assistant.getLimit().remaining)
    }

    private companion object {
        /**
         * Fixed start of server time, used together with the scheduler offset in server().
         */
        val NOW: OffsetDateTime = OffsetDateTime.parse("2026-04-02T12:00:00+03:00")
    }
}
