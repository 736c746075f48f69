/*
 * Drives UploadViewModel through MockPfApi with a sample OFX file and real elapsed time. Main runs
 * on one daemon thread, so the test thread can block in settle while the view model works. The
 * statements API wraps the mock to record each upload's idempotency key and to drop one call on
 * demand. The cases check three refusals: the wrong format and wrong bank come from the server,
 * and the size limit is enforced before sending. They also check that a retry after a lost
 * connection reuses the first key.
 */
package ru.fenvalin.pf.feature.statements

import android.app.Application
import android.net.Uri
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import java.time.OffsetDateTime
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.UploadFile
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.api.model.UploadAccepted
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.storage.IdempotencyKeys
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl
import ru.fenvalin.pf.feature.statements.impl.domain.ImportErrorTexts
import ru.fenvalin.pf.feature.statements.impl.ui.UploadPhase
import ru.fenvalin.pf.feature.statements.impl.ui.UploadUiState
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockPfApi
import ru.fenvalin.pf.providers.tracking.log.LogTracker

/** Upload refusals and retries through the in-process mock server, as the screens drive them. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatementsFlowTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The sample statement is read from test resources; the bank cases are built from it.
     */
    private val ofx = javaClass.getResource("/ru/fenvalin/pf/mock/tbank.ofx")!!.readBytes()
    /**
     * A dedicated main thread lets runBlocking in settle wait without blocking view model work; as
     * a daemon it never keeps the JVM alive.
     */
    private val main = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }.asCoroutineDispatcher()
    private val elapsed = ElapsedClock { System.nanoTime() / 1_000_000 }
    private val clock = object : Clock {
        override val zone = Clock.MOSCOW
        override fun now() = OffsetDateTime.parse("2026-04-02T12:00+03:00")
    }
    /**
     * Holds the session in memory; updateTokens always returns false.
     */
    private val store = object : TokenStore {
        override val session = MutableStateFlow<TokenStore.Session?>(null)
        override suspend fun current() = session.value
        override suspend fun save(session: TokenStore.Session) { this.session.value = session }
        override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair) = false
        override suspend fun clear() { session.value = null }
    }
    private val server = MockPfApi(null, clock, store, MockConfig(), ClientVersion("0.2.20", 1), ServiceGate(), elapsed)

    /** The mock's statements, recording each upload's key; [failNext] drops the connection once. */
    private val api = object : StatementsApi by server.statements {
        val keys = mutableListOf<String>()
        // Set on the test thread and read on the main thread.
        @Volatile var failNext = false
        override suspend fun upload(key: IdempotencyKey, file: UploadFile): UploadAccepted {
            // The key is recorded before the simulated failure, so the retry test sees both
            // attempts.
            keys += key.value
            if (failNext) { failNext = false; throw AppError.Offline() }
            return server.statements.upload(key, file)
        }
    }
    private val prefs = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) {
        // newFile reserves a unique path and delete clears it, so the store starts with no file.
        tmp.newFile("statements.preferences_pb").also { it.delete() }
    }
    private val repository = StatementsRepositoryImpl(prefs, store)

    /**
     * Main is set before any view model exists, and a user's session is saved before any upload.
     */
    init {
        Dispatchers.setMain(main)
        runBlocking {
            val user = server.backend.createUser("+79990001122", server.backend.consents.publishedVersion(ConsentType.PERSONAL_DATA))
            store.save(TokenStore.Session(user, server.backend.issueTokens(user)))
        }
    }

    @After fun tearDown() = Dispatchers.resetMain()

    private fun uploadVm() = UploadViewModel(
        ApplicationProvider.getApplicationContext(), api, repository, StaticFlags(), LogTracker(),
        IdempotencyKeys(prefs), clock, elapsed,
    )

    private fun file(name: String, bytes: ByteArray) = Uri.fromFile(tmp.newFile(name).apply { writeBytes(bytes) })

    /**
     * Runs the action, then waits up to 20 seconds for a finished state: done, an error or
     * offline.
     */
    private fun UploadViewModel.settle(action: () -> Unit): UploadUiState = runBlocking {
        action()
        withTimeout(20_000) {
            state.first { it.doneUploadId != null || it.phase is UploadPhase.Error || it.uploadOffline }
        }
    }

    @Test
    fun uploadRefusalsThroughTheMock() {
        val pdf = uploadVm().let { it.settle { it.onFilePicked(file("scan.pdf", "%PDF-1.7\n...".toByteArray())) } }
        val wrong = pdf.phase as UploadPhase.Error
        assertEquals("WRONG_FORMAT", wrong.code)
        // The third argument is the size limit, 10L shl 20 = 10,485,760 bytes.
        assertEquals("Это файл PDF, а нужен OFX", ImportErrorTexts.of(wrong.code, wrong.fileName, 10L shl 20).reason)

        // Two substrings of the sample are swapped so the server sees a statement from another
        // bank.
        val other = String(ofx).replace("044525974", "044525225").replace("Tinkoff", "Other").toByteArray()
        assertEquals("WRONG_BANK", (uploadVm().let { it.settle { it.onFilePicked(file("other.ofx", other)) } }.phase as UploadPhase.Error).code)

        // Over 10 MiB is refused before anything is sent.
        val sent = api.keys.size
        // (10 shl 20) + 1 = 10,485,761 bytes, one over the limit. It is refused and no key is
        // recorded, so nothing was sent.
        val big = uploadVm().let { it.settle { it.onFilePicked(file("big.ofx", ByteArray((10 shl 20) + 1))) } }
        assertEquals("FILE_TOO_LARGE", (big.phase as UploadPhase.Error).code)
        assertEquals(sent, api.keys.size)
    }

    @Test
    fun retryAfterALostConnectionReusesTheKey() {
        val vm = uploadVm()
        api.failNext = true
        // The first upload is dropped and the view model reports offline.
        val lost = vm.settle { vm.onFilePicked(file("tbank.ofx", ofx)) }
        assertTrue(lost.toString(), lost.uploadOffline)
        val done = vm.settle { vm.retry() }
        assertTrue(done.doneUploadId != null)
        assertEquals(2, api.keys.size)
        // Both attempts carry the same key, so the server can treat the retry as the same upload.
        assertEquals(api.keys[0], api.keys[1])
    }
}
