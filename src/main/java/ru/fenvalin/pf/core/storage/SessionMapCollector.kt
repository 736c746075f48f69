/*
 * Adapts a session collector to accept stored entries by forwarding each entry's session, which
 * may be null.
 */
package ru.fenvalin.pf.core.storage

import kotlinx.coroutines.flow.FlowCollector
import ru.fenvalin.pf.core.api.TokenStore

internal class SessionMapCollector(
    private val collector: FlowCollector<TokenStore.Session?>,
) : FlowCollector<EncryptedTokenStore.Stored> {
    override suspend fun emit(value: EncryptedTokenStore.Stored) {
        collector.emit(value.session)
    }
}
