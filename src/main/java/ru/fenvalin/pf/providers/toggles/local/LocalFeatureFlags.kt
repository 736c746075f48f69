package ru.fenvalin.pf.providers.toggles.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.core.toggles.FlagOverrides
import ru.fenvalin.pf.core.toggles.flagsVersion

/**
 * Flags without a server: each [Flag] is its default unless overridden; remote values and
 * experiments keep their defaults. Overrides live in the shared DataStore and are read into
 * memory on start (unless a write came first), on [refresh] and by each write; a changed set is
 * signalled on [changes].
 */
@Singleton
class LocalFeatureFlags @Inject constructor(
    @ApplicationContext context: Context,
    private val dataStore: DataStore<Preferences>,
) : FeatureFlags, FlagOverrides {

    /** The overrides read last; null until the first read. */
    private val current = MutableStateFlow<Map<Flag, Boolean>?>(null)

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            current.compareAndSet(null, read(dataStore.data.first()))
        }
    }

    override fun isEnabled(flag: Flag): Boolean = current.value?.get(flag) ?: flag.defaultValue

    override suspend fun refresh() {
        current.value = read(dataStore.data.first())
    }

    override suspend fun setUser(userId: String) {}

    override val changes: Flow<Unit> = current.drop(1).map {}

    override val loaded: Boolean get() = current.value != null

    override val version: String get() = flagsVersion(current.value.orEmpty().mapKeys { it.key.key })

    override val overrides: Flow<Map<Flag, Boolean>> = dataStore.data.map(::read)

    override suspend fun set(flag: Flag, enabled: Boolean?) {
        current.value = read(
            dataStore.edit { if (enabled == null) it.remove(keyOf(flag)) else it[keyOf(flag)] = enabled },
        )
    }

    override suspend fun clear() {
        current.value = read(dataStore.edit { prefs -> Flag.entries.forEach { prefs.remove(keyOf(it)) } })
    }

    private fun read(prefs: Preferences): Map<Flag, Boolean> =
        Flag.entries.mapNotNull { flag -> prefs[keyOf(flag)]?.let { flag to it } }.toMap()

    private fun keyOf(flag: Flag) = booleanPreferencesKey("flag_override.${flag.key}")
}
