/*
 * Checks AppModule's crash-reporting wiring in three parts. The composite reporter fans every call
 * out to all sinks even when one throws. The tracer reporter is off in this flavour; when on, it
 * sends scrubbed errors and keeps gateway failures from escaping. The crash context follows the
 * feature-flag version. Recording, Broken and Gateway are fakes that record calls as strings or
 * throw.
 */
package ru.fenvalin.pf.di

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.toggles.FLAGS_VERSION_DEFAULTS
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashKey
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.CrashValue
import ru.fenvalin.pf.core.tracking.NonFatal
import ru.fenvalin.pf.core.tracking.Slug
import ru.fenvalin.pf.providers.crash.tracer.TracerCrashReporter
import ru.fenvalin.pf.providers.crash.tracer.TracerGateway
import ru.fenvalin.pf.providers.toggles.local.LocalFeatureFlags
import ru.ok.tracer.Severity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashReportingTest {
    /**
     * Records each call as one string, so a test can compare the whole ordered sequence.
     */
    private class Recording : CrashReporter {
        val calls = mutableListOf<String>()
        override fun report(error: NonFatal) { calls += "report ${error.issueKey} ${error.cause.message}" }
        override fun breadcrumb(crumb: Breadcrumb) { calls += crumb.render() }
        override fun setUserId(userId: String?) { calls += "user $userId" }
        override fun setKey(key: CrashKey, value: CrashValue?) { calls += "key ${key.name}=$value" }
    }

    /**
     * Throws on every call, to show that one failing sink does not stop the others.
     */
    private class Broken : CrashReporter {
        override fun report(error: NonFatal) = error("down")
        override fun breadcrumb(crumb: Breadcrumb) = error("down")
        override fun setUserId(userId: String?) = error("down")
        override fun setKey(key: CrashKey, value: CrashValue?) = error("down")
    }

    /**
     * Records the call first and throws only afterwards when fail is set, so the record shows what
     * reached the SDK boundary.
     */
    private class Gateway(val fail: Boolean) : TracerGateway {
        val calls = mutableListOf<String>()
        override fun report(severity: Severity, throwable: Throwable, issueKey: String) = call("$severity $issueKey ${throwable.message}")
        override fun log(message: String) = call(message)
        override fun setUserId(userId: String?) = call("user $userId")
        override fun setKey(key: String, value: String?) = call("key $key=$value")
        private fun call(what: String) { calls += what; if (fail) error("sdk down") }
    }

    /**
     * The cause message holds card digits. The tracer test expects it to be replaced by the
     * exception's class name.
     */
    private val feedLoad = NonFatal(Slug.of("feed"), Slug.of("load"), IllegalStateException("card 1234"))

    @Test
    fun theCompositeReachesEverySinkPastAFailingOne() {
        val sink = Recording()
        // linkedSetOf keeps insertion order, so Broken is called before the recording sink on
        // every call.
        val reporter = AppModule.crashReporter(linkedSetOf(Broken(), sink))
        reporter.setUserId("u1")
        reporter.report(feedLoad)
        reporter.breadcrumb(Breadcrumb.ScreenOpened(Slug.of("feed")))
        reporter.setKey(CrashKey.experiment("order"), CrashValue.of("b"))
        // The issue key joins the two slugs with a dot, the screen crumb renders as "screen feed",
        // and the experiment key gets an exp_ prefix.
        assertEquals(listOf("user u1", "report feed.load card 1234", "screen feed", "key exp_order=b"), sink.calls)
    }

    @Test
    fun tracerStaysOffInThisFlavourAndWhenOnGetsOnlyScrubbedErrorsAndNeverThrows() {
        val off = Gateway(fail = false)
        // Crash reporting is disabled in this build, so neither the report nor the user id reaches
        // the gateway.
        TracerCrashReporter(AppModule.crashReportingEnabled(), off).apply { report(feedLoad); setUserId("u1") }
        assertTrue(off.calls.isEmpty())

        val failing = Gateway(fail = true)
        // Enabled with a gateway that throws on every call: the failure inside report neither
        // escapes nor stops setKey from reaching the gateway.
        TracerCrashReporter(true, failing).apply {
            report(feedLoad)
            setKey(CrashKey.experiment("order"), null)
        }
        // The report arrives as WARNING under the issue key, with the cause reduced to its class
        // name, so the card text is gone.
        assertEquals(listOf("WARNING feed.load java.lang.IllegalStateException", "key exp_order=null"), failing.calls)
    }

    @Test
    fun crashContextFollowsTheFlagsVersion() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The DataStore runs on its own IO scope with a SupervisorJob. Its file lives in the
        // application's datastore directory.
        val store = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) {
            context.preferencesDataStoreFile("pf_prefs")
        }
        // refresh loads the flags before the sync first reads their version.
        val flags = LocalFeatureFlags(context, store).apply { refresh() }
        val sink = Recording()
        val sync = AppModule.crashContext(AppModule.crashReporter(setOf(sink)), flags)
        // Unconfined runs the collector inside each emission, so the change from set is handled
        // before the job is cancelled.
        val job = sync.follow(CoroutineScope(Dispatchers.Unconfined), flags.changes)
        flags.set(Flag.ASSISTANT, false)
        job.cancel()
        val version = flags.version
        val rc = CrashKey.RC_VERSION.name
        // Following first writes the current version as a key and as a config breadcrumb. After
        // the flag change it writes both again with the new version.
        assertEquals(
            listOf("key $rc=$FLAGS_VERSION_DEFAULTS", "config $FLAGS_VERSION_DEFAULTS", "key $rc=$version", "config $version"),
            sink.calls,
        )
    }
}
