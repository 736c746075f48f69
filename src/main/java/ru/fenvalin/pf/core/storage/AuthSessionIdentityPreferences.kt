/*
 * Stores the signed-in user id and a session epoch as a pair of preference keys, written together
 * by write and removed together by clear, so callers can check whether stored state belongs to a
 * given user and session.
 */
package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal object AuthSessionIdentityPreferences {
    private val user = PreferencesKeys.stringKey("session.identity.user")
    private val epoch = PreferencesKeys.stringKey("session.identity.epoch")

    /**
     * Blank arguments never match, so stored blank values cannot pass this check.
     */
    fun matches(preferences: Preferences, userId: String, authSessionEpoch: String): Boolean =
        userId.isNotBlank() &&
            authSessionEpoch.isNotBlank() &&
            preferences[user] == userId &&
            preferences[epoch] == authSessionEpoch

    /**
     * Only a missing epoch counts; a stored blank epoch is not treated as signed out.
     */
    fun signedOut(preferences: Preferences): Boolean =
        preferences[epoch] == null

    /**
     * Returns the raw epoch without checking which user it was written for.
     */
    internal fun revision(preferences: Preferences): String? =
        preferences[epoch]

    // The stored epoch, only when it is non-blank and was written for this user.
    internal fun epoch(preferences: Preferences, userId: String): String? =
        preferences[epoch]?.takeIf { it.isNotBlank() && preferences[user] == userId }

    internal fun write(preferences: MutablePreferences, userId: String, authSessionEpoch: String) {
        preferences[user] = userId
        preferences[epoch] = authSessionEpoch
    }

    internal fun clear(preferences: MutablePreferences) {
        preferences.remove(user)
        preferences.remove(epoch)
    }
}
