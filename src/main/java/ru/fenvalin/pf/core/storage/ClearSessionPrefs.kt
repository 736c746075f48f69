package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences

// Removes the stored session blob, its identity entries and any pending refresh marker.
internal fun clearSessionPrefs(prefs: MutablePreferences) {
    // All three keys are dropped together, so no identity or marker outlives the blob.
    prefs.remove(EncryptedTokenStore.KEY_BLOB)
    AuthSessionIdentityPreferences.clear(prefs)
    prefs.remove(EncryptedTokenStore.KEY_REFRESH_PENDING)
}
