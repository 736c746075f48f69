package ru.fenvalin.pf.core.storage

import android.util.Base64

import androidx.datastore.preferences.core.MutablePreferences

import java.security.GeneralSecurityException

import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.common.error.AppError

// Reserves a refresh attempt only while the stored session still holds the expected refresh token and, when an epoch is given, the same identity.
internal fun reserveRefreshAttempt(
    store: EncryptedTokenStore,
    expectedRefreshToken: String?,
    epoch: String?,
    key: IdempotencyKey,
    prefs: MutablePreferences,
): Boolean {
    val current = prefs[EncryptedTokenStore.KEY_BLOB] ?: return false
    val session = store.decode(current) ?: return false
    if (session.tokens.refreshToken != expectedRefreshToken) return false
    if (epoch != null && !AuthSessionIdentityPreferences.matches(prefs, session.userId, epoch)) return false

    // The marker stores "token\nkey", so a blank key or one containing a newline is refused.
    if (key.value.isBlank() || '\n' in key.value) return false
    // An existing marker makes this idempotent. The same token and key succeed again, while any
    // other pair or an unreadable marker returns false without overwriting it.
    prefs[EncryptedTokenStore.KEY_REFRESH_PENDING]?.let { stored ->
        val existing = store.decodeRefreshMarker(stored) ?: return false
        return existing.first == expectedRefreshToken && existing.second == key.value
    }
    val plain = "$expectedRefreshToken\n${key.value}".toByteArray(Charsets.UTF_8)
    val encrypted = try {
        // REFRESH_AAD ties the ciphertext to this marker, so decryption fails under other
        // associated data.
        Base64.encodeToString(store.aead.encrypt(plain, EncryptedTokenStore.REFRESH_AAD), Base64.NO_WRAP)
    } catch (cause: GeneralSecurityException) {
        // Crypto failures surface as AppError.Unknown before the marker is written.
        throw AppError.Unknown(cause)
    }
    prefs[EncryptedTokenStore.KEY_REFRESH_PENDING] = encrypted
    return true
}
