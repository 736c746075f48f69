/*
 * Creates HistoryViewModel for Dagger from five dependencies: the statements API, the concrete
 * StatementsRepositoryImpl, a Tracker, FeatureFlags and an ElapsedClock. The constructor and
 * create() only keep the providers. get() resolves all five in that order and passes them to
 * newInstance, which calls the view model constructor directly. Each get() therefore builds a new
 * view model; whether the dependencies are shared between view models depends on what each
 * provider returns.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<StatementsApi> apiProvider;

  /**
   * This is typed to the concrete StatementsRepositoryImpl, not the StatementsRepository interface
   * that ResultViewModel_Factory takes.
   */
  private final Provider<StatementsRepositoryImpl> repositoryProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public HistoryViewModel_Factory(Provider<StatementsApi> apiProvider,
      Provider<StatementsRepositoryImpl> repositoryProvider, Provider<Tracker> trackerProvider,
      Provider<FeatureFlags> flagsProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.apiProvider = apiProvider;
    this.repositoryProvider = repositoryProvider;
    this.trackerProvider = trackerProvider;
    this.flagsProvider = flagsProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public HistoryViewModel get() {
    // If a provider throws, its exception ends the call and the providers after it in the list are
    // not asked.
    return newInstance(apiProvider.get(), repositoryProvider.get(), trackerProvider.get(), flagsProvider.get(), elapsedClockProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<StatementsApi> apiProvider,
      Provider<StatementsRepositoryImpl> repositoryProvider, Provider<Tracker> trackerProvider,
      Provider<FeatureFlags> flagsProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new HistoryViewModel_Factory(apiProvider, repositoryProvider, trackerProvider, flagsProvider, elapsedClockProvider);
  }

  public static HistoryViewModel newInstance(StatementsApi api,
      StatementsRepositoryImpl repository, Tracker tracker, FeatureFlags flags,
      ElapsedClock elapsedClock) {
    return new HistoryViewModel(api, repository, tracker, flags, elapsedClock);
  }
}
