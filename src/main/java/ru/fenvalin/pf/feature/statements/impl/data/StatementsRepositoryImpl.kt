package ru.fenvalin.pf.feature.statements.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.feature.statements.api.StatementsEvent
import ru.fenvalin.pf.feature.statements.api.StatementsRepository

/**
 * Загрузки пользователя: события для других фич, последний итог каждой загрузки (в памяти) и
 * отметки в DataStore, отдельные для каждого пользователя: era-marker отложенного пересчёта
 * аналитики и подсказки первой загрузки.
 */
@Singleton
class StatementsRepositoryImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val tokenStore: TokenStore,
) : StatementsRepository {
    private val _events = MutableSharedFlow<StatementsEvent>(extraBufferCapacity = 16)
    override val events: Flow<StatementsEvent> = _events
    private val results = ConcurrentHashMap<String, ImportResult>()

    override fun lastResult(uploadId: String): ImportResult? = results[uploadId]

    /** Импорт завершён: итог запоминается, аналитика ждёт пересчёта, событие уходит подписчикам. */
    suspend fun importCompleted(uploadId: String, result: ImportResult) {
        results[uploadId] = result
        edit { prefs, user ->
            bumpEra(prefs, user)
            if (result.isFirstImport) prefs[booleanPreferencesKey("$user.first_import_hints")] = true
        }
        _events.emit(StatementsEvent.ImportCompleted(uploadId, result))
    }

    /** Загрузка удалена: её итог забыт, аналитика ждёт пересчёта. */
    suspend fun uploadDeleted(uploadId: String) {
        results.remove(uploadId)
        edit { prefs, user -> bumpEra(prefs, user) }
        _events.emit(StatementsEvent.UploadDeleted(uploadId))
    }

    override suspend fun pendingAnalyticsImport(): Long? {
        val user = userPrefix()
        return dataStore.data.first()[longPreferencesKey("$user.analytics_era")]
    }

    /** Снимает отметку, только если за это время не случилось нового импорта. */
    override suspend fun analyticsImportReady(revision: Long) {
        edit { prefs, user ->
            val key = longPreferencesKey("$user.analytics_era")
            if (prefs[key] == revision) prefs.remove(key)
        }
    }

    override suspend fun consumeFirstImportHints(): Boolean {
        var hints = false
        edit { prefs, user ->
            val key = booleanPreferencesKey("$user.first_import_hints")
            hints = prefs[key] == true
            prefs -= key
        }
        return hints
    }

    private fun bumpEra(prefs: MutablePreferences, user: String) {
        val era = longPreferencesKey("$user.analytics_era")
        val counter = longPreferencesKey("$user.analytics_era_counter")
        val next = (prefs[counter] ?: 0L) + 1
        prefs[counter] = next
        prefs[era] = next
    }

    private suspend fun edit(block: (MutablePreferences, String) -> Unit) {
        val user = userPrefix()
        dataStore.edit { block(it, user) }
    }

    private suspend fun userPrefix(): String = "statements." + (tokenStore.current()?.userId ?: "-")
}
