/*
 * Exercises EncryptedTokenStore over a Preferences DataStore file in a per-test temporary folder.
 * It covers saving and clearing a session, token swaps guarded by refresh token and epoch, and a
 * refresh-attempt marker held by one idempotency key at a time.
 */
package ru.fenvalin.pf.core.storage

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TokenPair

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptedTokenStoreTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Builds a store over the folder's file. Each test creates one store and uses only that.
     */
    private fun store() = EncryptedTokenStore(
        ApplicationProvider.getApplicationContext(),
        PreferenceDataStoreFactory.create { File(folder.root, "prefs.preferences_pb") },
    )

    @Test fun savedSessionReadsBackWithAnEpochAndClears() = runBlocking {
        val store = store()
        // The session is saved without an epoch. The store assigns one, which the next lines
        // check.
        store.save(TokenStore.Session("u1", TokenPair("a1", "r1")))
        val current = store.current()!!
        assertEquals(TokenPair("a1", "r1"), current.tokens)
        assertNotNull(current.authSessionEpoch)
        // The session flow emits the same value current() returns.
        assertEquals(current, store.session.first())
        // Only the expected refresh token of this session's epoch may swap the tokens.
        assertFalse(store.updateTokens("other", TokenPair("a2", "r2")))
        assertFalse(store.updateTokens("r1", TokenPair("a2", "r2"), "stale-epoch"))
        // With the matching refresh token and epoch the swap succeeds. The user id and epoch stay,
        // and only the tokens change.
        assertTrue(store.updateTokens("r1", TokenPair("a2", "r2"), current.authSessionEpoch))
        assertEquals(current.copy(tokens = TokenPair("a2", "r2")), store.current())
        store.clear()
        assertNull(store.current())
    }

    @Test fun refreshMarkerIsHeldByOneAttemptUntilRetired() = runBlocking {
        val store = store()
        store.save(TokenStore.Session("u1", TokenPair("a1", "r1")))
        val key = IdempotencyKey("k1")
        // Reserving again with the holder's key succeeds, so a retried attempt keeps its
        // reservation. A different key is refused until the holder retires it.
        assertTrue(store.reserveRefreshAttempt("r1", key))
        assertTrue(store.reserveRefreshAttempt("r1", key))
        assertFalse(store.reserveRefreshAttempt("r1", IdempotencyKey("k2")))
        // Retiring also needs the holding key.
        assertFalse(store.retireRefreshAttempt("r1", IdempotencyKey("k2")))
        assertTrue(store.retireRefreshAttempt("r1", key))
        assertTrue(store.reserveRefreshAttempt("r1", IdempotencyKey("k2")))
        // Clearing needs the refresh token the session holds.
        assertFalse(store.clearIfRefreshToken("other"))
        // A matching refresh token clears the whole session, not just the marker.
        assertTrue(store.clearIfRefreshToken("r1"))
        assertNull(store.current())
    }
}
