/*
 * Presents stored entries as a flow of sessions by collecting the source through a mapping adapter
 * on each collection.
 */
package ru.fenvalin.pf.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.fenvalin.pf.core.api.TokenStore

internal class SessionMapFlow(
    private val source: Flow<EncryptedTokenStore.Stored>,
) : Flow<TokenStore.Session?> {
    override suspend fun collect(collector: FlowCollector<TokenStore.Session?>) {
        source.collect(SessionMapCollector(collector))
    }
}
