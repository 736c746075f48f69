/*
 * Persists one time zone in a Preferences DataStore, paired with the user it belongs to, so reads
 * for any other user return null. The plain set and clear write unconditionally. The owner-taking
 * set and clearSignedOut first consult AuthSessionIdentityPreferences on the same preferences
 * inside the edit, and otherwise leave both keys as they were.
 */
package ru.fenvalin.pf.feature.profile.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import ru.fenvalin.pf.core.storage.AuthSessionIdentityPreferences

/**
 * Последняя зона, подтверждённая бэкендом, с привязкой к пользователю.
 */
internal class KnownZoneStore
    @Inject
    constructor(
        private val dataStore: DataStore<Preferences>,
    ) {
        /** Сохранённая зона пользователя [userId] либо null. */
        suspend fun get(userId: String): String? {
            val p = dataStore.data.first()
            // With nothing stored, the null user key never equals the non-null userId, so the
            // result is null.
            return if (p[KEY_USER] == userId) p[KEY_ZONE] else null
        }

        /** Подтверждённая бэкендом зона, привязанная к пользователю. */
        suspend fun set(
            userId: String,
            zone: String,
        ) {
            dataStore.edit {
                // User and zone change in one edit, so readers never see one without the other.
                it[KEY_USER] = userId
                it[KEY_ZONE] = zone
            }
        }

        /** Удаляет сохранённую зону. */
        suspend fun clear() {
            dataStore.edit {
                it.remove(KEY_USER)
                it.remove(KEY_ZONE)
            }
        }

        /** Сохраняет зону, только если сессия [owner] всё ещё текущая. */
        suspend fun set(
            owner: ZoneSyncStateStore.Owner,
            zone: String,
        ) {
            dataStore.edit {
                // The identity check and the write share one edit, so no session change can slip
                // between them.
                if (!AuthSessionIdentityPreferences.matches(it, owner.userId, owner.epoch)) return@edit
                it[KEY_USER] = owner.userId
                it[KEY_ZONE] = zone
            }
        }

        /** Удаляет сохранённую зону, только если пользователь вышел. */
        suspend fun clearSignedOut() {
            dataStore.edit {
                // Returns early unless AuthSessionIdentityPreferences.signedOut accepts the
                // current preferences.
                if (!AuthSessionIdentityPreferences.signedOut(it)) return@edit
                it.remove(KEY_USER)
                it.remove(KEY_ZONE)
            }
        }

        // These keys live in the same DataStore that AuthSessionIdentityPreferences reads its
        // session data from.
        private companion object {
            val KEY_USER = stringPreferencesKey("profile.tz_known.user")
            val KEY_ZONE = stringPreferencesKey("profile.tz_known.zone")
        }
    }
