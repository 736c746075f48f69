/*
 * Creates ZoneSyncStateStore objects backed by a Preferences DataStore: the factory keeps the
 * DataStore provider, get() resolves it on each call, and newInstance wraps the value in a new
 * store.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZoneSyncStateStore_Factory implements Factory<ZoneSyncStateStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public ZoneSyncStateStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ZoneSyncStateStore get() {
    // Nothing here caches the store, so repeated calls return separate instances.
    return newInstance(dataStoreProvider.get());
  }

  public static ZoneSyncStateStore_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ZoneSyncStateStore_Factory(dataStoreProvider);
  }

  public static ZoneSyncStateStore newInstance(DataStore<Preferences> dataStore) {
    return new ZoneSyncStateStore(dataStore);
  }
}
