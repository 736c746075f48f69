/*
 * Dagger factory that builds PasscodeStore from a Preferences DataStore and a PasscodeCrypto.
 * get() resolves the DataStore first, then the crypto, and passes both to newInstance(), so each
 * call yields a new PasscodeStore.
 */
package ru.fenvalin.pf.feature.applock.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PasscodeStore_Factory implements Factory<PasscodeStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  // Declared as PasscodeCrypto, so the store receives whatever the graph binds to that type.
  private final Provider<PasscodeCrypto> cryptoProvider;

  public PasscodeStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<PasscodeCrypto> cryptoProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.cryptoProvider = cryptoProvider;
  }

  @Override
  public PasscodeStore get() {
    // If the DataStore provider throws, the crypto provider is never asked and no store is built.
    return newInstance(dataStoreProvider.get(), cryptoProvider.get());
  }

  public static PasscodeStore_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<PasscodeCrypto> cryptoProvider) {
    return new PasscodeStore_Factory(dataStoreProvider, cryptoProvider);
  }

  public static PasscodeStore newInstance(DataStore<Preferences> dataStore, PasscodeCrypto crypto) {
    return new PasscodeStore(dataStore, crypto);
  }
}
