/*
 * Creates ResultViewModel for Dagger from a SavedStateHandle, a StatementsRepository,
 * FeatureFlags, the statements API and an ElapsedClock. The constructor and create() only store
 * the providers. get() resolves the five values in that order and builds the view model through
 * newInstance, so each call returns a new instance.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.feature.statements.api.StatementsRepository;

public final class ResultViewModel_Factory implements Factory<ResultViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Declared as the StatementsRepository interface, so the view model gets whatever implementation
   * is bound to that interface. The History and Upload factories instead take
   * StatementsRepositoryImpl directly.
   */
  private final Provider<StatementsRepository> repositoryProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<StatementsApi> apiProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public ResultViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<StatementsRepository> repositoryProvider, Provider<FeatureFlags> flagsProvider,
      Provider<StatementsApi> apiProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.savedStateProvider = savedStateProvider;
    this.repositoryProvider = repositoryProvider;
    this.flagsProvider = flagsProvider;
    this.apiProvider = apiProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public ResultViewModel get() {
    // The SavedStateHandle is fetched first on each call. A provider that throws stops the build
    // before the later providers are asked.
    return newInstance(savedStateProvider.get(), repositoryProvider.get(), flagsProvider.get(), apiProvider.get(), elapsedClockProvider.get());
  }

  public static ResultViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<StatementsRepository> repositoryProvider, Provider<FeatureFlags> flagsProvider,
      Provider<StatementsApi> apiProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new ResultViewModel_Factory(savedStateProvider, repositoryProvider, flagsProvider, apiProvider, elapsedClockProvider);
  }

  public static ResultViewModel newInstance(SavedStateHandle savedState,
      StatementsRepository repository, FeatureFlags flags, StatementsApi api,
      ElapsedClock elapsedClock) {
    return new ResultViewModel(savedState, repository, flags, api, elapsedClock);
  }
}
