package ru.fenvalin.pf.feature.profile.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import ru.fenvalin.pf.core.storage.PreferencesKeys
import androidx.datastore.preferences.core.edit
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import ru.fenvalin.pf.core.storage.AuthSessionIdentityPreferences
import ru.fenvalin.pf.feature.profile.impl.domain.PendingZone

/**
 * Persists a pending timezone change together with the user it belongs to.
 *
 * Keys:
 * - `KEY_USER`  — owning user id.
 * - `KEY_ZONE`  — captured zone id.
 * - `KEY_SINCE` — epoch millis of [PendingZone.since].
 *
 * [get] returns null unless all three are present and the stored user matches.
 */
class PendingZoneStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    suspend fun get(userId: String): PendingZone? {
        val prefs = dataStore.data.first()
        // A missing user key also fails this check, so a row saved by another user is never
        // returned.
        if (prefs[KEY_USER] != userId) return null
        val zone = prefs[KEY_ZONE] ?: return null
        val since = prefs[KEY_SINCE] ?: return null
        // Stored as epoch millis, so sub-millisecond precision in since is lost.
        return PendingZone(zone, Instant.ofEpochMilli(since))
    }

    /**
     * Writes without a session check and overwrites any other user's row.
     */
    suspend fun set(userId: String, pending: PendingZone) {
        dataStore.edit {
            it[KEY_USER] = userId
            it[KEY_ZONE] = pending.zone
            it[KEY_SINCE] = pending.since.toEpochMilli()
        }
    }

    suspend fun clear() {
        dataStore.edit {
            it.remove(KEY_USER)
            it.remove(KEY_ZONE)
            it.remove(KEY_SINCE)
        }
    }

    /** Identity-stamped capture: written only if the active session still matches
     *  [owner]'s user id and epoch ([AuthSessionIdentityPreferences]). */
    suspend fun set(owner: ZoneSyncStateStore.Owner, pending: PendingZone) {
        // The session check and the write share one edit, so a session change that commits first
        // makes this a no-op instead of stamping a row for a stale user.
        dataStore.edit { prefs ->
            if (!AuthSessionIdentityPreferences.matches(prefs, owner.userId, owner.epoch)) return@edit
            prefs[KEY_USER] = owner.userId
            prefs[KEY_ZONE] = pending.zone
            prefs[KEY_SINCE] = pending.since.toEpochMilli()
        }
    }

    /** Identity-stamped clear: only while the session matches [owner], and only rows it owns. */
    suspend fun clear(owner: ZoneSyncStateStore.Owner) {
        dataStore.edit { prefs ->
            if (!AuthSessionIdentityPreferences.matches(prefs, owner.userId, owner.epoch)) return@edit
            // A row owned by another user is left in place.
            if (prefs[KEY_USER] == owner.userId) {
                prefs.remove(KEY_USER)
                prefs.remove(KEY_ZONE)
                prefs.remove(KEY_SINCE)
            }
        }
    }

    /** Drops the pending row, but only while no user is signed in. */
    suspend fun clearSignedOut() {
        dataStore.edit { prefs ->
            if (!AuthSessionIdentityPreferences.signedOut(prefs)) return@edit
            prefs.remove(KEY_USER)
            prefs.remove(KEY_ZONE)
            prefs.remove(KEY_SINCE)
        }
    }

    /**
     * These key names are persisted; renaming one orphans existing stored values.
     */
    private companion object {
        val KEY_USER = PreferencesKeys.stringKey("profile.tz_pending.user")
        val KEY_ZONE = PreferencesKeys.stringKey("profile.tz_pending.zone")
        val KEY_SINCE = PreferencesKeys.longKey("profile.tz_pending.since")
    }
}
