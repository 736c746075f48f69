package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences

import java.util.UUID

import ru.fenvalin.pf.core.api.TokenStore

// Gives a stored session without an epoch a fresh one and persists it in the same edit.
internal fun migrateSession(
    store: EncryptedTokenStore,
    current: MutablePreferences,
): TokenStore.Session? {
    // Returns null when the blob is absent or cannot be decoded.
    val raw = current[EncryptedTokenStore.KEY_BLOB] ?: return null
    val actual = store.decode(raw) ?: return null
    // The new epoch goes into the same edit, so later reads see this value.
    val epoch = AuthSessionIdentityPreferences.epoch(current, actual.userId) ?: UUID.randomUUID().toString().also {
        AuthSessionIdentityPreferences.write(current, actual.userId, it)
    }
    return actual.copy(authSessionEpoch = epoch)
}
