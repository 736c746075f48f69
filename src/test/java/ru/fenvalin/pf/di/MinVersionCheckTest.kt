/*
 * Checks the minimum-version check against a ServiceGate. A loaded remote minimum above this
 * build's version closes the gate with an UpdateRequired not from the server, and is stored in
 * LastMinVersionPrefs. While flags are not loaded, the stored minimum decides instead.
 */
package ru.fenvalin.pf.di

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.toggles.RemoteValue

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinVersionCheckTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gate = AppModule.serviceGate(AppModule.elapsedClock())
    private val updateByConfig = ServiceGate.State.UpdateRequired(fromServer = false)

    /** Remote flags whose app.min_version and load state the test sets. */
    private class RemoteFlags(var minVersion: String, override var loaded: Boolean) : FeatureFlags {
        override val changes = MutableSharedFlow<Unit>()
        override val version = "remote"
        override fun isEnabled(flag: Flag) = flag.defaultValue
        // Every remote value returns minVersion, so the check reads it whatever key it asks for.
        override fun value(key: RemoteValue) = minVersion
        override suspend fun refresh() {}
        override suspend fun setUser(userId: String) {}
    }

    @Test
    fun aLoadedMinimumAboveThisBuildRequiresAnUpdateAndIsStored() {
        // check() evaluates once, synchronously. This build's client version compares below 0.3.0.
        AppModule.minVersionCheck(context, RemoteFlags("0.3.0", loaded = true), AppModule.clientVersion(), gate).check()
        assertEquals(updateByConfig, gate.state.value)
        assertEquals("0.3.0", LastMinVersionPrefs(context).get())
    }

    @Test
    fun theStoredMinimumDecidesUntilFlagsLoad() = runBlocking {
        LastMinVersionPrefs(context).set("1.0.0")
        val flags = RemoteFlags("", loaded = false)
        val job = Job()
        // start decides at once from the stored 1.0.0. It also collects flags.changes on an
        // Unconfined scope, so each emission is handled before emit returns.
        AppModule.minVersionCheck(context, flags, AppModule.clientVersion(), gate)
            .start(CoroutineScope(job + Dispatchers.Unconfined))
        assertEquals(updateByConfig, gate.state.value)

        // Once loaded, the remote value replaces the stored one and the gate opens again.
        flags.loaded = true
        flags.changes.emit(Unit)
        job.cancel()
        assertEquals(ServiceGate.State.Open, gate.state.value)
        assertEquals("", LastMinVersionPrefs(context).get())
    }
}
