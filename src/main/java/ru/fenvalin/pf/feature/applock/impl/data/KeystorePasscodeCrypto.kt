/*
 * Gives PasscodeCrypto on Android Keystore keys that are created on first use. mac signs with an
 * HMAC-SHA256 key. seal encrypts with an AES-GCM key and returns the IV followed by the ciphertext
 * and tag, and open splits that envelope again. A commit flag in private SharedPreferences marks
 * that the keys belong to a stored record; reset removes the flag and then both keys, so the next
 * seal or mac creates fresh keys.
 */
package ru.fenvalin.pf.feature.applock.impl.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import java.security.KeyStoreException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [PasscodeCrypto] на ключах Android Keystore: HMAC-SHA256 для MAC кода, AES-GCM для конверта
 * (IV впереди шифротекста). Отметка коммита — в отдельных SharedPreferences, вне DataStore.
 */
@Singleton
internal class KeystorePasscodeCrypto @Inject constructor(
    @ApplicationContext private val context: Context,
) : PasscodeCrypto {
    /**
     * AndroidKeyStore must be loaded with load(null) before use; lazy defers that until the first
     * call.
     */
    private val keyStore: KeyStore by lazy { KeyStore.getInstance(KEYSTORE).apply { load(null) } }

    private val prefs by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    override fun mac(data: ByteArray): ByteArray = Mac.getInstance(HMAC).run {
        init(key(MAC_ALIAS, HMAC, KeyProperties.PURPOSE_SIGN))
        doFinal(data)
    }

    override fun seal(plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_GCM)
        val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        // The key's block mode and padding must match the AES/GCM/NoPadding transformation, or
        // init fails.
        cipher.init(Cipher.ENCRYPT_MODE, key(SEAL_ALIAS, KeyProperties.KEY_ALGORITHM_AES, purposes) {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        })
        // The Keystore key has the cipher generate a 12-byte GCM IV, which open reads back through
        // IV_BYTES.
        return cipher.iv + cipher.doFinal(plain)
    }

    override fun open(sealed: ByteArray): ByteArray {
        // open never creates a key, so a record sealed under deleted keys fails with
        // KeyStoreException, a GeneralSecurityException that PasscodeStore.matches treats as no
        // match.
        val key = keyStore.getKey(SEAL_ALIAS, null) as SecretKey? ?: throw KeyStoreException("no sealing key")
        // The envelope must hold more than the 12-byte IV; a tampered body fails the tag check in
        // doFinal.
        if (sealed.size <= IV_BYTES) throw KeyStoreException("envelope too short")
        val cipher = Cipher.getInstance(AES_GCM)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, sealed, 0, IV_BYTES))
        return cipher.doFinal(sealed, IV_BYTES, sealed.size - IV_BYTES)
    }

    override fun isCommitted(): Boolean = prefs.getBoolean(KEY_COMMITTED, false)

    override fun markCommitted() {
        // commit writes synchronously, so the flag is on disk before PasscodeStore writes the
        // record.
        prefs.edit().putBoolean(KEY_COMMITTED, true).commit()
    }

    override fun reset() {
        // The flag is removed before the keys, so a stop in between leaves an uncommitted store
        // rather than a committed one without keys.
        prefs.edit().remove(KEY_COMMITTED).commit()
        keyStore.deleteEntry(MAC_ALIAS)
        keyStore.deleteEntry(SEAL_ALIAS)
    }

    /** Ключ [alias] из Keystore; если его нет, Keystore создаёт новый. */
    private fun key(
        alias: String,
        algorithm: String,
        purposes: Int,
        configure: KeyGenParameterSpec.Builder.() -> Unit = {},
    ): SecretKey = keyStore.getKey(alias, null) as SecretKey? ?: KeyGenerator.getInstance(algorithm, KEYSTORE).run {
        init(KeyGenParameterSpec.Builder(alias, purposes).apply(configure).build())
        generateKey()
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val HMAC = KeyProperties.KEY_ALGORITHM_HMAC_SHA256
        const val AES_GCM = "AES/GCM/NoPadding"
        const val MAC_ALIAS = "pf_passcode_mac"
        const val SEAL_ALIAS = "pf_passcode_seal"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
        const val PREFS = "pf_passcode_keys"
        const val KEY_COMMITTED = "committed"
    }
}
