package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences

// Clears the session only if it still holds the expected refresh token and, when an epoch is given, the same identity.
internal fun clearIfRefreshTokenGuarded(
    store: EncryptedTokenStore,
    expectedRefreshToken: String?,
    epoch: String?,
    prefs: MutablePreferences,
): Boolean {
    // A missing or undecodable blob returns false and leaves prefs untouched.
    val current = prefs[EncryptedTokenStore.KEY_BLOB] ?: return false
    val session = store.decode(current) ?: return false
    // A session holding a different refresh token stays in place.
    if (session.tokens.refreshToken != expectedRefreshToken) return false
    // A null epoch skips the identity check.
    if (epoch != null && !AuthSessionIdentityPreferences.matches(prefs, session.userId, epoch)) return false
    prefs.remove(EncryptedTokenStore.KEY_BLOB)
    AuthSessionIdentityPreferences.clear(prefs)
    prefs.remove(EncryptedTokenStore.KEY_REFRESH_PENDING)
    return true
}
