/*
 * Creates PendingZoneStore objects around a Preferences DataStore: the constructor only keeps the
 * provider, and each get() resolves it and passes the result to newInstance, which builds a new
 * store.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PendingZoneStore_Factory implements Factory<PendingZoneStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public PendingZoneStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public PendingZoneStore get() {
    // Whether stores from separate calls share one DataStore depends only on the provider.
    return newInstance(dataStoreProvider.get());
  }

  public static PendingZoneStore_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PendingZoneStore_Factory(dataStoreProvider);
  }

  public static PendingZoneStore newInstance(DataStore<Preferences> dataStore) {
    return new PendingZoneStore(dataStore);
  }
}
