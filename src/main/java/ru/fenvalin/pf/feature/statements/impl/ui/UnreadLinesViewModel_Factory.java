/*
 * Creates UnreadLinesViewModel for Dagger from a SavedStateHandle, the statements API, a
 * TokenStore and an ElapsedClock. The providers are stored at construction and only resolved in
 * get(), in that order. newInstance then calls the view model constructor, so every get() yields a
 * new view model.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.api.TokenStore;
import ru.fenvalin.pf.core.common.time.ElapsedClock;

public final class UnreadLinesViewModel_Factory implements Factory<UnreadLinesViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<StatementsApi> apiProvider;

  /**
   * Unlike the other view model factories here, this one takes the TokenStore directly and has no
   * repository or feature flags.
   */
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public UnreadLinesViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<StatementsApi> apiProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.savedStateProvider = savedStateProvider;
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public UnreadLinesViewModel get() {
    return newInstance(savedStateProvider.get(), apiProvider.get(), tokenStoreProvider.get(), elapsedClockProvider.get());
  }

  public static UnreadLinesViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<StatementsApi> apiProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new UnreadLinesViewModel_Factory(savedStateProvider, apiProvider, tokenStoreProvider, elapsedClockProvider);
  }

  /**
   * This static entry bypasses the providers; both it and get() end in the same constructor call.
   */
  public static UnreadLinesViewModel newInstance(SavedStateHandle savedState, StatementsApi api,
      TokenStore tokenStore, ElapsedClock elapsedClock) {
    return new UnreadLinesViewModel(savedState, api, tokenStore, elapsedClock);
  }
}
