/*
 * Dagger factory that builds LocalFeatureFlags from a Context and a Preferences DataStore, each
 * supplied by its own provider. create wraps the two providers, and get resolves both and passes
 * them to newInstance.
 */
package ru.fenvalin.pf.providers.toggles.local;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalFeatureFlags_Factory implements Factory<LocalFeatureFlags> {
  private final Provider<Context> contextProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public LocalFeatureFlags_Factory(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public LocalFeatureFlags get() {
    // Both providers are queried on every call, the context first. Because newInstance always
    // constructs, each get returns a new LocalFeatureFlags rather than a cached one.
    return newInstance(contextProvider.get(), dataStoreProvider.get());
  }

  public static LocalFeatureFlags_Factory create(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new LocalFeatureFlags_Factory(contextProvider, dataStoreProvider);
  }

  public static LocalFeatureFlags newInstance(Context context, DataStore<Preferences> dataStore) {
    return new LocalFeatureFlags(context, dataStore);
  }
}
