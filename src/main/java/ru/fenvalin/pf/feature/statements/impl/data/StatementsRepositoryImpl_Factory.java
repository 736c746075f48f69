/*
 * Builds StatementsRepositoryImpl instances for Dagger from a preferences DataStore and a
 * TokenStore. The constructor and create() only store the two providers. Nothing is resolved until
 * get() runs, which takes one value from each provider and hands both to newInstance. Every get()
 * call therefore constructs a fresh repository.
 */
package ru.fenvalin.pf.feature.statements.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.TokenStore;

public final class StatementsRepositoryImpl_Factory implements Factory<StatementsRepositoryImpl> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public StatementsRepositoryImpl_Factory(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public StatementsRepositoryImpl get() {
    // The providers are called in argument order, data store first and then token store. If either
    // provider throws, no repository is built.
    return newInstance(dataStoreProvider.get(), tokenStoreProvider.get());
  }

  public static StatementsRepositoryImpl_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new StatementsRepositoryImpl_Factory(dataStoreProvider, tokenStoreProvider);
  }

  /**
   * This static path skips the providers, for callers that already hold both dependencies.
   */
  public static StatementsRepositoryImpl newInstance(DataStore<Preferences> dataStore,
      TokenStore tokenStore) {
    return new StatementsRepositoryImpl(dataStore, tokenStore);
  }
}
