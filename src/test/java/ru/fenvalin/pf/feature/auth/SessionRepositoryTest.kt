/*
 * Exercises SessionRepositoryImpl against a fake token store and fake auth API, with each
 * repository keeping its files in its own temporary folder. The first test walks sign-in, the
 * read-once just-registered flag, and a sign-out whose reason can be read only once. The second
 * test covers the refresh run at start-up from a stored session. A refused token signs out as
 * expired, and a failed call keeps the session. A refresh marker left by another attempt blocks
 * the call, and a free marker lets the token pair be replaced.
 */
package ru.fenvalin.pf.feature.auth

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionRepositoryTest {
    /**
     * A fresh folder per repository keeps one case's persisted state from leaking into the next.
     */
    @get:Rule val dir = TemporaryFolder()

    /**
     * Skips Unknown, the state before the repository has read its store, and returns the first
     * settled value so assertions see the start-up outcome.
     */
    private fun settled(repo: SessionRepositoryImpl) = runBlocking { repo.state.first { it != SessionState.Unknown } }

    @Test
    fun signInNamesTheUserAndSignOutKeepsItsReasonOnce() = runBlocking {
        // With no stored session the repository is expected to settle as signed out.
        val repo = sessionRepository(dir.newFolder(), FakeTokenStore())
        assertEquals(SessionState.SignedOut, settled(repo))
        // Starting from a new token pair is expected to sign in and also raise the just-registered
        // flag.
        repo.start(null, TokenPair("a", "r"), consentAccepted = true)
        assertEquals("u1", repo.state.first { it is SessionState.SignedIn }.userId)
        // The flag is read-once: true on the first call, false on the next.
        assertTrue(repo.consumeJustRegistered())
        assertFalse(repo.consumeJustRegistered())

        repo.signOut(SessionRepository.ACCOUNT_DELETED)
        // Waits for the SignedOut state before the reason is read, so the assertion follows the
        // finished sign-out.
        repo.state.first { it == SessionState.SignedOut }
        assertEquals(SessionRepository.ACCOUNT_DELETED, repo.consumeSignOutReason())
        assertNull(repo.consumeSignOutReason())
    }

    @Test
    fun startRefreshHoldsOneMarkerPerToken() {
        // The marker cases below are keyed on this session's refresh token r1.
        val stored = TokenStore.Session("u1", TokenPair("a", "r1"), "e")
        // A refused refresh token ends the session as expired.
        val refused = FakeAuthApi().apply { refreshError = AppError.Unauthorized("TOKEN_EXPIRED") }
        val expired = sessionRepository(dir.newFolder(), FakeTokenStore(stored), refused)
        assertEquals(SessionState.SignedOut, settled(expired))
        assertEquals(SessionRepository.SESSION_EXPIRED, expired.consumeSignOutReason())

        // A failed call keeps the session and retires its marker.
        val offline = FakeAuthApi().apply { refreshError = AppError.Offline() }
        val kept = FakeTokenStore(stored)
        // The offline error leaves the stored user signed in, and the marker must still be
        // cleared.
        assertEquals(SessionState.SignedIn("u1", "e"), settled(sessionRepository(dir.newFolder(), kept, offline)))
        assertNull(kept.marker)

        // Another attempt's marker holds the call back; a free one lets the pair be replaced.
        val api = FakeAuthApi()
        // The marker names r1 but belongs to another attempt, so this start must not call refresh.
        settled(sessionRepository(dir.newFolder(), FakeTokenStore(stored).apply { marker = "r1" to "other" }, api))
        assertEquals(0, api.refreshes)
        val fresh = FakeTokenStore(stored)
        // The same API is reused, so refreshes still counts from zero; here no marker blocks the
        // call and the fake's new pair a2/r2 replaces the stored one.
        settled(sessionRepository(dir.newFolder(), fresh, api))
        assertEquals(TokenPair("a2", "r2"), fresh.session.value?.tokens)
        assertNull(fresh.marker)
    }
}
