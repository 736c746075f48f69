/*
 * Dagger provides one Preferences DataStore for the app, kept in the pf_prefs file and built from
 * the application context.
 */
package ru.fenvalin.pf.core.storage.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/** Wiring хранилища: общий DataStore настроек приложения. */
@Module
object StorageModule {
    /**
     * Singleton scope matters here, because DataStore forbids two active instances for one file
     * within a process.
     */
    @Provides
    @Singleton
    fun preferences(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { context.preferencesDataStoreFile("pf_prefs") })
}
