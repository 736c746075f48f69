package ru.fenvalin.pf.feature.applock.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Код в общем DataStore: хранится только MAC кода, запечатанный [PasscodeCrypto]. Запись
 * считается настроенной, пока крипто-ядро отмечает её закоммиченной.
 */
@Singleton
internal class PasscodeStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val crypto: PasscodeCrypto,
) {
    /** Есть ли действующий код. */
    val configured: Flow<Boolean> = dataStore.data.map { it[KEY_RECORD] != null && crypto.isCommitted() }

    val biometricEnabled: Flow<Boolean> = dataStore.data.map { it[KEY_BIOMETRIC] ?: false }

    /** Неверных попыток подряд. */
    suspend fun failures(): Int = dataStore.data.first()[KEY_FAILURES] ?: 0

    suspend fun setFailures(count: Int) {
        dataStore.edit { it[KEY_FAILURES] = count }
    }

    /** Новые ключи, MAC кода запечатан и закоммичен, затем записан; счётчик попыток обнулён. */
    suspend fun save(passcode: String) {
        crypto.reset()
        val record = crypto.seal(crypto.mac(passcode.toByteArray(Charsets.UTF_8)))
        crypto.markCommitted()
        dataStore.edit {
            it[KEY_RECORD] = Base64.getEncoder().encodeToString(record)
            it.remove(KEY_FAILURES)
        }
    }

    /** Совпадает ли [passcode] с сохранённым; нечитаемая запись не совпадает ни с чем. */
    suspend fun matches(passcode: String): Boolean {
        val record = dataStore.data.first()[KEY_RECORD] ?: return false
        if (!crypto.isCommitted()) return false
        val expected = try {
            crypto.open(Base64.getDecoder().decode(record))
        } catch (e: GeneralSecurityException) {
            return false
        } catch (e: IllegalArgumentException) {
            return false
        }
        return MessageDigest.isEqual(expected, crypto.mac(passcode.toByteArray(Charsets.UTF_8)))
    }

    suspend fun setBiometricEnabled(enabled: Boolean) {
        dataStore.edit { it[KEY_BIOMETRIC] = enabled }
    }

    /** Стирает код, попытки и биометрию, сбрасывает ключи. */
    suspend fun clear() {
        dataStore.edit {
            it.remove(KEY_RECORD)
            it.remove(KEY_FAILURES)
            it.remove(KEY_BIOMETRIC)
        }
        crypto.reset()
    }

    private companion object {
        val KEY_RECORD = stringPreferencesKey("applock.passcode")
        val KEY_FAILURES = intPreferencesKey("applock.failures")
        val KEY_BIOMETRIC = booleanPreferencesKey("applock.biometric")
    }
}
