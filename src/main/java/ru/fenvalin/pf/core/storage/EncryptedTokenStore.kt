/*
 * Implements TokenStore on the shared preferences DataStore: user id and tokens become JSON, are
 * sealed with an AES-256-GCM AEAD and stored as one Base64 string, and the refresh marker is
 * sealed the same way under other associated data. Each operation, reads included, runs inside
 * dataStore.edit, and its outcome leaves the lambda through a local var or Ref.BooleanRef because
 * edit's transform returns nothing. The session flow merges a per-collector watcher of blob and
 * identity revision with the state refreshUntilRead pushes into latest. The Aead is built lazily,
 * on the first encode or decode.
 */
package ru.fenvalin.pf.core.storage

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.security.GeneralSecurityException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError

/**
 * Сессия в общем DataStore, зашифрованная AEAD (Tink): ключ набора хранится в SharedPreferences,
 * сам набор зашифрован мастер-ключом Android Keystore. Пользователь и токены лежат одним
 * зашифрованным блобом [KEY_BLOB], эпоха сессии — в [AuthSessionIdentityPreferences], отметка
 * начатого обновления токенов — в [KEY_REFRESH_PENDING]. Все проверки и записи идут внутри
 * одного `edit`, так что условие и запись не разделяет чужая правка.
 */
@Singleton
class EncryptedTokenStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataStore: DataStore<Preferences>,
) : TokenStore {

    /** Прочитанное состояние: сессия или её отсутствие. */
    internal class Stored(val session: TokenStore.Session?)

    /**
     * Renaming a property changes the JSON keys, so older blobs stop decoding and decode returns
     * null for them.
     */
    @Serializable
    private class Blob(val userId: String, val tokens: TokenPair)

    /**
     * Built on first access; the keyset sits in SharedPreferences under KEYSET_NAME, wrapped by
     * the Keystore key at MASTER_KEY_URI, and is created from the AES256_GCM template when absent.
     * Kotlin's lazy does not cache a thrown exception, so a failed setup is retried on the next
     * access.
     */
    internal val aead: Aead by lazy {
        AeadConfig.register()
        AndroidKeysetManager.Builder()
            .withSharedPref(context, KEYSET_NAME, KEYSET_PREFS)
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri(MASTER_KEY_URI)
            .build()
            .keysetHandle
            .getPrimitive(RegistryConfiguration.get(), Aead::class.java)
    }

    /**
     * Null until the first successful refreshUntilRead; filterNotNull hides that initial null, and
     * Stored wraps the session so a signed-out state (null session) is still a non-null value.
     */
    private val latest = MutableStateFlow<Stored?>(null)

    /**
     * Each collector watches the store itself: every change of the blob or of the identity
     * re-reads the session, and a failed read of the preferences is retried.
     */
    override val session: Flow<TokenStore.Session?> = SessionMapFlow(
        channelFlow {
            // Runs as a child coroutine so watching the store and forwarding latest on the next
            // line go on together; both stop when the collector cancels.
            launch {
                BlobRevisionFlow(dataStore.data)
                    .retryWhen { cause, attempt -> retryOnError(this, cause, attempt) }
                    .collect(RefreshOnChange(this@EncryptedTokenStore))
            }
            // As a StateFlow, latest gives a new collector its current value at once and may
            // conflate rapid updates so only the newest is sent.
            latest.filterNotNull().collect { send(it) }
        },
    ).distinctUntilChanged()

    /**
     * Reading inside edit hands migrateSession the mutable preferences, so any change it makes is
     * committed in the same transaction as the read.
     */
    override suspend fun current(): TokenStore.Session? {
        var session: TokenStore.Session? = null
        dataStore.edit { session = migrateSession(this, it) }
        return session
    }

    /** Reads the session into [session]'s collectors, retrying a failed read after a second. */
    internal suspend fun refreshUntilRead() {
        // Only IOException is retried, once a second without limit; any other exception, including
        // cancellation thrown by delay, ends the loop and propagates, and afterRetryRead runs only
        // if an earlier attempt failed.
        var retried = false
        while (true) {
            try {
                latest.value = Stored(current())
                if (retried) afterRetryRead()
                return
            } catch (e: IOException) {
                retried = true
                delay(1_000)
            }
        }
    }

    override suspend fun save(session: TokenStore.Session) {
        // Encrypting before edit means a GeneralSecurityException surfaces as AppError.Unknown and
        // nothing is written.
        val blob = try {
            encode(session)
        } catch (e: GeneralSecurityException) {
            throw AppError.Unknown(e)
        }
        dataStore.edit { SaveSessionAction(blob, session)(it) }
    }

    /**
     * This and the other short overloads below pass null as authSessionEpoch.
     */
    override suspend fun updateTokens(expectedRefreshToken: String, tokens: TokenPair): Boolean =
        updateTokens(expectedRefreshToken, tokens, null)

    override suspend fun updateTokens(
        expectedRefreshToken: String,
        tokens: TokenPair,
        authSessionEpoch: String?,
    ): Boolean {
        // Stays false unless UpdateTokensAction sets element inside the transaction.
        val updated = Ref.BooleanRef()
        dataStore.edit { UpdateTokensAction(this, expectedRefreshToken, authSessionEpoch, tokens, updated)(it) }
        return updated.element
    }

    override suspend fun clearIfRefreshToken(expectedRefreshToken: String): Boolean =
        clearIfRefreshToken(expectedRefreshToken, null)

    override suspend fun clearIfRefreshToken(expectedRefreshToken: String, authSessionEpoch: String?): Boolean {
        var cleared = false
        dataStore.edit { cleared = clearIfRefreshTokenGuarded(this, expectedRefreshToken, authSessionEpoch, it) }
        return cleared
    }

    override suspend fun reserveRefreshAttempt(expectedRefreshToken: String, key: IdempotencyKey): Boolean =
        reserveRefreshAttempt(expectedRefreshToken, key, null)

    override suspend fun reserveRefreshAttempt(
        expectedRefreshToken: String,
        key: IdempotencyKey,
        authSessionEpoch: String?,
    ): Boolean {
        var reserved = false
        // Resolves to the overload taking the store and the mutable preferences, so checking
        // expectedRefreshToken and writing the marker happen in one transaction.
        dataStore.edit { reserved = reserveRefreshAttempt(this, expectedRefreshToken, authSessionEpoch, key, it) }
        return reserved
    }

    override suspend fun retireRefreshAttempt(expectedRefreshToken: String, key: IdempotencyKey): Boolean =
        retireRefreshAttempt(expectedRefreshToken, key, null)

    override suspend fun retireRefreshAttempt(
        expectedRefreshToken: String,
        key: IdempotencyKey,
        authSessionEpoch: String?,
    ): Boolean {
        val retired = Ref.BooleanRef()
        dataStore.edit { RetireRefreshAttemptAction(this, expectedRefreshToken, authSessionEpoch, key, retired)(it) }
        return retired.element
    }

    override suspend fun clear() {
        dataStore.edit { clearSessionPrefs(it) }
    }

    /** Зашифрованный блоб пользователя и токенов; эпоха в него не входит. */
    internal fun encode(session: TokenStore.Session): String {
        // Flow: JSON of {userId, tokens}, UTF-8 bytes, AEAD encrypt with BLOB_AAD, then Base64
        // NO_WRAP giving one line. GCM uses a fresh nonce each time, so sealing the same session
        // twice gives different strings.
        val plain = apiJson.encodeToString(Blob.serializer(), Blob(session.userId, session.tokens))
        return Base64.encodeToString(aead.encrypt(plain.toByteArray(Charsets.UTF_8), BLOB_AAD), Base64.NO_WRAP)
    }

    /** Сессия из блоба; null, если блоб не расшифровывается или не читается. */
    internal fun decode(blob: String): TokenStore.Session? = try {
        // Bad Base64 throws IllegalArgumentException; a wrong key, wrong AAD or altered bytes
        // throw GeneralSecurityException. JSON not matching Blob throws SerializationException, a
        // subclass of IllegalArgumentException, so it also ends as null.
        val plain = aead.decrypt(Base64.decode(blob, Base64.NO_WRAP), BLOB_AAD)
        apiJson.decodeFromString(Blob.serializer(), String(plain, Charsets.UTF_8))
            .let { TokenStore.Session(it.userId, it.tokens) }
    } catch (e: GeneralSecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    /** Отметка начатого обновления: (refresh-токен, ключ идемпотентности) или null. */
    internal fun decodeRefreshMarker(stored: String): Pair<String, String>? = try {
        val plain = String(aead.decrypt(Base64.decode(stored, Base64.NO_WRAP), REFRESH_AAD), Charsets.UTF_8)
        // Plaintext is token and key joined by one newline: "tok\nkey" gives (tok, key), while
        // text with a second newline splits into three parts and gives null.
        val parts = plain.split('\n')
        if (parts.size == 2) parts[0] to parts[1] else null
    } catch (e: GeneralSecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    companion object {
        internal val KEY_BLOB = PreferencesKeys.stringKey("session.blob")
        internal val KEY_REFRESH_PENDING = PreferencesKeys.stringKey("session.refresh_pending")
        /**
         * Separate associated data per kind of sealed value, so a marker cannot be opened as a
         * blob; changing either string makes every value stored earlier unreadable.
         */
        internal val BLOB_AAD = "pf.session.blob".toByteArray(Charsets.UTF_8)
        internal val REFRESH_AAD = "pf.session.refresh".toByteArray(Charsets.UTF_8)
        /**
         * Changing these names points at a different keyset, after which existing blobs no longer
         * decrypt.
         */
        private const val KEYSET_NAME = "pf_session_keyset"
        private const val KEYSET_PREFS = "pf_session_keyset_prefs"
        private const val MASTER_KEY_URI = "android-keystore://pf_session_master_key"
    }
}
