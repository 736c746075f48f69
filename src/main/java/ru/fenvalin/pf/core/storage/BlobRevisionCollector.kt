package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the stored session blob and its identity revision.
class BlobRevisionCollector(
    private val collector: FlowCollector<Pair<String?, String>>,
) : FlowCollector<Preferences> {
    /**
     * Blob and revision come from one snapshot, so a pair never mixes values from different edits.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(value[EncryptedTokenStore.KEY_BLOB] to AuthSessionIdentityPreferences.revision(value).orEmpty())
}
