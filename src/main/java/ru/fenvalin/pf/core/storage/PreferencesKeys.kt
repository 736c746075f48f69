/*
 * Wraps DataStore's typed key factories so stores build keys by name in one place; keys are
 * compared by name, so two calls with the same name address the same stored value.
 */
package ru.fenvalin.pf.core.storage

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Ключи настроек DataStore по имени. */
object PreferencesKeys {
    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)

    fun longKey(name: String): Preferences.Key<Long> = longPreferencesKey(name)
}
