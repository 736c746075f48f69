package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.MutablePreferences
import java.util.UUID
import ru.fenvalin.pf.core.api.TokenStore

// Stores a new session under a fresh identity epoch and clears any pending refresh.
internal class SaveSessionAction(
    private val blob: String,
    private val session: TokenStore.Session,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[EncryptedTokenStore.KEY_BLOB] = blob
        // Every save gets a new random epoch, so actions carrying an earlier epoch fail their
        // identity match.
        AuthSessionIdentityPreferences.write(
            preferences = prefs,
            userId = session.userId,
            authSessionEpoch = UUID.randomUUID().toString(),
        )
        prefs.remove(EncryptedTokenStore.KEY_REFRESH_PENDING)
    }
}
