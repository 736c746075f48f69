/*
 * Runs as a suspend edit on MutablePreferences and checks the stored session, its identity epoch
 * and the pending marker in turn. Any missing, undecodable or mismatching value returns with
 * nothing changed, and only full agreement removes the marker and sets the shared retired flag for
 * the caller.
 */
package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref
import ru.fenvalin.pf.core.api.model.IdempotencyKey

// Drops the pending refresh marker only while the stored session and marker still belong to this attempt.
internal class RetireRefreshAttemptAction(
    private val store: EncryptedTokenStore,
    private val expectedRefreshToken: String,
    private val epoch: String?,
    private val key: IdempotencyKey,
    private val retired: Ref.BooleanRef,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val blob = prefs[EncryptedTokenStore.KEY_BLOB] ?: return
        val session = store.decode(blob) ?: return
        if (session.tokens.refreshToken != expectedRefreshToken) return
        // A null epoch skips the identity check, so only the refresh token ties the session to
        // this attempt.
        if (epoch != null && !AuthSessionIdentityPreferences.matches(
                preferences = prefs,
                userId = session.userId,
                authSessionEpoch = epoch,
            )
        ) {
            return
        }
        val pending = prefs[EncryptedTokenStore.KEY_REFRESH_PENDING] ?: return
        val marker = store.decodeRefreshMarker(pending) ?: return
        // The marker pairs a refresh token with an idempotency key value, and both must match this
        // attempt.
        if (marker.first != expectedRefreshToken || marker.second != key.value) return
        prefs.remove(EncryptedTokenStore.KEY_REFRESH_PENDING)
        retired.element = true
    }
}
