package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow of (session blob, identity revision) pairs derived from the preferences flow.
class BlobRevisionFlow(
    private val source: Flow<Preferences>,
) : Flow<Pair<String?, String>> {
    /**
     * Each collect call starts its own collection of source, wrapping the given collector.
     */
    override suspend fun collect(collector: FlowCollector<Pair<String?, String>>) =
        source.collect(BlobRevisionCollector(collector))
}
