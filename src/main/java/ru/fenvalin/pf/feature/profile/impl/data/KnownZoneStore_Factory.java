/*
 * Creates KnownZoneStore objects around a Preferences DataStore. get() asks the provider for the
 * DataStore on every call, and newInstance wraps it in a new store, so two calls give two stores
 * over whatever DataStore the provider returns.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KnownZoneStore_Factory implements Factory<KnownZoneStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public KnownZoneStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public KnownZoneStore get() {
    return newInstance(dataStoreProvider.get());
  }

  public static KnownZoneStore_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new KnownZoneStore_Factory(dataStoreProvider);
  }

  public static KnownZoneStore newInstance(DataStore<Preferences> dataStore) {
    return new KnownZoneStore(dataStore);
  }
}
