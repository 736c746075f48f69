/*
 * Runs as a suspend edit on MutablePreferences: it decodes the stored session and checks its
 * refresh token and, when an epoch is given, its identity. It then writes the re-encoded session
 * carrying the new tokens. Any missing, undecodable or mismatching value returns with prefs
 * untouched and the updated flag left as it was.
 */
package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import java.security.GeneralSecurityException
import kotlin.jvm.internal.Ref
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError

// Replaces the stored tokens only if the session still holds the expected refresh token and identity.
internal class UpdateTokensAction(
    private val store: EncryptedTokenStore,
    private val expectedRefreshToken: String,
    private val epoch: String?,
    private val tokens: TokenPair,
    private val updated: Ref.BooleanRef,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val blob = prefs[EncryptedTokenStore.KEY_BLOB] ?: return
        val existing = store.decode(blob) ?: return
        if (existing.tokens.refreshToken != expectedRefreshToken) return
        if (epoch != null && !AuthSessionIdentityPreferences.matches(
                preferences = prefs,
                userId = existing.userId,
                authSessionEpoch = epoch,
            )
        ) {
            return
        }
        // An encryption failure is rethrown as AppError.Unknown before the blob is assigned, so
        // the pending marker and the flag stay unchanged.
        prefs[EncryptedTokenStore.KEY_BLOB] = try {
            store.encode(existing.copy(tokens = tokens))
        } catch (t: GeneralSecurityException) {
            throw AppError.Unknown(t)
        }
        prefs.remove(EncryptedTokenStore.KEY_REFRESH_PENDING)
        updated.element = true
    }
}
