/*
 * Builds CallViewModel for Dagger from seven providers held in final fields. The constructor or
 * create stores the providers, then each get pulls one value from every provider, in constructor
 * order, and hands them to newInstance, which calls the CallViewModel constructor. newInstance can
 * also be called on its own with values already in hand, so no provider is needed.
 */
package ru.fenvalin.pf.feature.auth.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl;
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow;

public final class CallViewModel_Factory implements Factory<CallViewModel> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SignInFlow> flowProvider;

  private final Provider<SessionRepositoryImpl> sessionProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  /**
   * Only stores the providers, so no dependency is resolved until get runs.
   */
  public CallViewModel_Factory(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<SessionRepositoryImpl> sessionProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.authApiProvider = authApiProvider;
    this.flowProvider = flowProvider;
    this.sessionProvider = sessionProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.clockProvider = clockProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public CallViewModel get() {
    // Calls every provider again on each get, so whether a dependency is shared or fresh depends
    // on the provider passed in; the argument order must match the CallViewModel constructor.
    return newInstance(authApiProvider.get(), flowProvider.get(), sessionProvider.get(), flagsProvider.get(), trackerProvider.get(), clockProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike the no-argument factories, which share a single
   * instance.
   */
  public static CallViewModel_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<SessionRepositoryImpl> sessionProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new CallViewModel_Factory(authApiProvider, flowProvider, sessionProvider, flagsProvider, trackerProvider, clockProvider, elapsedClockProvider);
  }

  /**
   * Takes resolved values directly, so a CallViewModel can be built without any providers.
   */
  public static CallViewModel newInstance(AuthApi authApi, SignInFlow flow,
      SessionRepositoryImpl session, FeatureFlags flags, Tracker tracker, Clock clock,
      ElapsedClock elapsedClock) {
    return new CallViewModel(authApi, flow, session, flags, tracker, clock, elapsedClock);
  }
}
