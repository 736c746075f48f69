/*
 * Provides the app's one DataStore of preferences: get() resolves the application Context and
 * forwards it to StorageModule.INSTANCE.preferences.
 */
package ru.fenvalin.pf.core.storage.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Keeps no instance; each get() calls the module method again, so a single DataStore depends on
 * the component's scoping.
 */
public final class StorageModule_PreferencesFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  public StorageModule_PreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // The Context is resolved from its provider on every call.
    return preferences(contextProvider.get());
  }

  public static StorageModule_PreferencesFactory create(Provider<Context> contextProvider) {
    return new StorageModule_PreferencesFactory(contextProvider);
  }

  public static DataStore<Preferences> preferences(Context context) {
    // A null from StorageModule.preferences throws NullPointerException here instead of reaching a
    // caller.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.preferences(context));
  }
}
