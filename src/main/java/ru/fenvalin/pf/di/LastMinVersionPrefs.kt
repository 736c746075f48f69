package ru.fenvalin.pf.di

import android.content.Context
import android.content.SharedPreferences
import ru.fenvalin.pf.core.toggles.LastMinVersion

/**
 * The android [LastMinVersion] adaptor: persists the last-enforced min version in app-private
 * [SharedPreferences].
 *
 * `get` returns "" (no minimum) when no value has been stored yet. `set` writes only to change the value.
 */
class LastMinVersionPrefs(context: android.content.Context) : LastMinVersion {

    private val prefs = context.getSharedPreferences("pf_min_version", Context.MODE_PRIVATE)

    override fun get(): String = prefs.getString(KEY, null).orEmpty()

    override fun set(value: String) {
        // Comparing first skips a redundant apply() write when the stored value is unchanged.
        if (prefs.getString(KEY, null) != value) prefs.edit().putString(KEY, value).apply()
    }

    private companion object {
        /**
         * Renaming this key or the preferences file name loses the stored value, and get returns
         * "" again.
         */
        const val KEY = "app.min_version"
    }
}
