/*
 * Creates UploadViewModel for Dagger from eight dependencies: an Android Context, the statements
 * API, StatementsRepositoryImpl, FeatureFlags, a Tracker, IdempotencyKeys, a Clock and an
 * ElapsedClock. The constructor and create() only keep the providers. get() resolves all eight in
 * that order and passes them to newInstance, which calls the view model constructor, so each call
 * builds a new view model.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.storage.IdempotencyKeys;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl;

public final class UploadViewModel_Factory implements Factory<UploadViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<StatementsApi> apiProvider;

  private final Provider<StatementsRepositoryImpl> repositoryProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<IdempotencyKeys> keysProvider;

  /**
   * Clock and ElapsedClock are two separate dependencies, each from its own provider, so each can
   * be replaced by its own binding.
   */
  private final Provider<Clock> clockProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public UploadViewModel_Factory(Provider<Context> contextProvider,
      Provider<StatementsApi> apiProvider, Provider<StatementsRepositoryImpl> repositoryProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<IdempotencyKeys> keysProvider, Provider<Clock> clockProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.repositoryProvider = repositoryProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.keysProvider = keysProvider;
    this.clockProvider = clockProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public UploadViewModel get() {
    // All eight providers are asked on every call, left to right. If one throws, the ones after it
    // are not called and no view model is built.
    return newInstance(contextProvider.get(), apiProvider.get(), repositoryProvider.get(), flagsProvider.get(), trackerProvider.get(), keysProvider.get(), clockProvider.get(), elapsedClockProvider.get());
  }

  public static UploadViewModel_Factory create(Provider<Context> contextProvider,
      Provider<StatementsApi> apiProvider, Provider<StatementsRepositoryImpl> repositoryProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<IdempotencyKeys> keysProvider, Provider<Clock> clockProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new UploadViewModel_Factory(contextProvider, apiProvider, repositoryProvider, flagsProvider, trackerProvider, keysProvider, clockProvider, elapsedClockProvider);
  }

  /**
   * get() and the constructor both use this parameter order. A caller that already holds the
   * dependencies can build the view model through this static method without any providers.
   */
  public static UploadViewModel newInstance(Context context, StatementsApi api,
      StatementsRepositoryImpl repository, FeatureFlags flags, Tracker tracker,
      IdempotencyKeys keys, Clock clock, ElapsedClock elapsedClock) {
    return new UploadViewModel(context, api, repository, flags, tracker, keys, clock, elapsedClock);
  }
}
