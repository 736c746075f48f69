package ru.fenvalin.pf.mock

import kotlinx.coroutines.flow.MutableStateFlow
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.TokenPair

/** A token store kept in memory, for tests that drive the mock server without the app's storage. */
class MemoryTokenStore : TokenStore {
    override val session = MutableStateFlow<TokenStore.Session?>(null)
    override suspend fun current() = session.value
    override suspend fun save(session: TokenStore.Session) { this.session.value = session }
    override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair) = false
    override suspend fun clear() { session.value = null }
}
