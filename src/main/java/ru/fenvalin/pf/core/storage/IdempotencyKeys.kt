package ru.fenvalin.pf.core.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.common.time.ElapsedClock

/**
 * Persists one idempotency key per user action in DataStore, so that a retry of the same action
 * re-sends the SAME key. The key stays until [complete] drops it.
 */
@Singleton
class IdempotencyKeys @Inject constructor(private val dataStore: DataStore<Preferences>) {

    /** Random key, reused until [complete] drops it. */
    suspend fun keyFor(action: String): IdempotencyKey = keyForInternal(action, clock = null)

    /**
     * [clock] seeds the FIRST key creation; ignored if a pending key already exists.
     */
    suspend fun keyFor(action: String, clock: ElapsedClock): IdempotencyKey =
        keyForInternal(action, clock)

    private suspend fun keyForInternal(action: String, clock: ElapsedClock?): IdempotencyKey {
        val prefKey = PreferencesKeys.stringKey(PREFIX + action)
        var result: IdempotencyKey? = null
        // DataStore runs edits one at a time, so the check and the create below cannot interleave
        // with another edit; two concurrent first calls get one key.
        dataStore.edit { prefs ->
            val raw = prefs[prefKey]
            // Records are "key|millis"; a record without "|" still yields its whole text as the
            // key.
            val adopted = raw?.substringBefore("|")?.takeIf {
                it.isNotBlank()
            }
            // A record whose key part is blank throws here, which aborts the edit without writing.
            check(raw == null || adopted != null) { "Invalid pending request record" }
            result = if (adopted != null) {
                // Do not just reuse the cached object blindly — re-read and compare.
                val cached = inProcess[action]
                // The cached object is returned only when it matches the persisted value;
                // otherwise the stored key wins.
                if (cached != null && cached.value == adopted) {
                    cached
                } else {
                    // Adopt the persisted key, create a local wrapper.
                    IdempotencyKey(adopted)
                }
            } else {
                // No pending key. Create a new one: persist WITH timestamp, cache in process.
                val key = clock?.let { IdempotencyKey.random(it) } ?: IdempotencyKey.random()
                // Only the part before "|" is read back; the wall-clock millis are stored but not
                // parsed.
                prefs[prefKey] = key.value + "|" + System.currentTimeMillis()
                inProcess[action] = key
                key
            }
        }
        return checkNotNull(result)
    }

    /**
     * The pending key for [action], or null if none is pending. Unlike [keyFor]
     * this never creates one.
     */
    suspend fun pendingKey(action: String): IdempotencyKey? {
        var result: IdempotencyKey? = null
        // This writes nothing; running it as an edit orders the read after any pending keyFor or
        // complete.
        dataStore.edit { prefs ->
            val raw = prefs[PreferencesKeys.stringKey(PREFIX + action)]
            val adopted = raw?.substringBefore("|")?.takeIf {
                it.isNotBlank()
            }
            check(raw == null || adopted != null) { "Invalid pending request record" }
            result = if (adopted != null) {
                val cached = inProcess[action]
                if (cached != null && cached.value == adopted) {
                    cached
                } else {
                    IdempotencyKey(adopted)
                }
            } else null
        }
        return result
    }

    /** Drops the key for [action], so the next call starts fresh. */
    suspend fun complete(action: String) {
        dataStore.edit {
            it.remove(PreferencesKeys.stringKey(PREFIX + action))
            inProcess.remove(action)
        }
    }

    private companion object {
        const val PREFIX = "idem."
    }

    /**
     * In-process cache: repeated calls return the SAME key object as long as it matches the
     * persisted value.
     */
    private val inProcess: MutableMap<String, IdempotencyKey> = mutableMapOf()
}
