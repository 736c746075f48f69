/*
 * Checks that LocalFeatureFlags persists flag overrides in a Preferences DataStore and signals
 * each change. Every change emission records the flags version. The test compares that list with
 * versions computed from the expected override sets.
 */
package ru.fenvalin.pf.providers.toggles.local

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.toggles.FLAGS_VERSION_DEFAULTS
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.toggles.flagsVersion

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalFeatureFlagsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both LocalFeatureFlags instances share this store, which is backed by a real file in the
     * Robolectric app directory. That is how a second instance can see persisted overrides.
     */
    private val store = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) {
        context.preferencesDataStoreFile("pf_prefs")
    }

    @Test
    fun overridesAreStoredAndEachChangedSetIsSignalled() = runBlocking {
        val flags = LocalFeatureFlags(context, store).apply { refresh() }
        val versions = mutableListOf<String>()
        // Unconfined runs the collector in place, so each emission appends the version at that
        // moment. No entry is recorded for the state at subscription.
        val job = launch(Dispatchers.Unconfined) { flags.changes.collect { versions += flags.version } }

        flags.set(Flag.ASSISTANT, false)
        // Setting the same value again is expected to add no version.
        flags.set(Flag.ASSISTANT, false)
        assertFalse(flags.isEnabled(Flag.ASSISTANT))
        assertEquals(mapOf(Flag.ASSISTANT to false), flags.overrides.first())
        assertFalse(LocalFeatureFlags(context, store).apply { refresh() }.isEnabled(Flag.ASSISTANT))

        flags.set(Flag.ASSISTANT, null)
        assertTrue(flags.isEnabled(Flag.ASSISTANT))
        flags.set(Flag.STATEMENTS_UPLOAD, false)
        flags.clear()
        assertTrue(flags.isEnabled(Flag.STATEMENTS_UPLOAD))
        assertEquals(emptyMap<Flag, Boolean>(), flags.overrides.first())
        job.cancel()
        val assistantOff = flagsVersion(mapOf("assistant" to false))
        val uploadOff = flagsVersion(mapOf("statements_upload" to false))
        // The four entries are: assistant off, back to defaults, upload off, and defaults again
        // after clear().
        assertEquals(listOf(assistantOff, FLAGS_VERSION_DEFAULTS, uploadOff, FLAGS_VERSION_DEFAULTS), versions)
    }
}
