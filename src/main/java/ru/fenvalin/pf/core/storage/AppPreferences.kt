package ru.fenvalin.pf.core.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Настройки приложения в общем DataStore: тема оформления. */
@Singleton
class AppPreferences @Inject constructor(private val dataStore: DataStore<Preferences>) {
    /** Код темы ("system", "light", "dark"); null, пока тема не выбиралась. */
    val theme: Flow<String?> = dataStore.data.map { it[THEME] }.distinctUntilChanged()

    suspend fun setTheme(code: String) {
        dataStore.edit { it[THEME] = code }
    }

    private companion object {
        val THEME = PreferencesKeys.stringKey("app.theme")
    }
}
