package ru.fenvalin.pf.core.storage

import kotlinx.coroutines.flow.FlowCollector

// Triggers a refresh read for every emitted (blob, revision) pair.
internal class RefreshOnChange(
    private val store: EncryptedTokenStore,
) : FlowCollector<Pair<String?, String>> {
    /**
     * The pair itself is ignored. Any emission triggers a full reread.
     */
    override suspend fun emit(value: Pair<String?, String>) {
        store.refreshUntilRead()
    }
}
