/*
 * Builds PhoneViewModel for Dagger from five providers held in final fields. The constructor or
 * create stores them, then each get pulls one value from every provider, in constructor order, and
 * passes them to newInstance, which calls the PhoneViewModel constructor.
 */
package ru.fenvalin.pf.feature.auth.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow;

public final class PhoneViewModel_Factory implements Factory<PhoneViewModel> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SignInFlow> flowProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  /**
   * Keeps the providers without calling them, so nothing is resolved until get runs.
   */
  public PhoneViewModel_Factory(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.authApiProvider = authApiProvider;
    this.flowProvider = flowProvider;
    this.trackerProvider = trackerProvider;
    this.clockProvider = clockProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public PhoneViewModel get() {
    // Each get calls every provider again; the argument order must match the PhoneViewModel
    // constructor.
    return newInstance(authApiProvider.get(), flowProvider.get(), trackerProvider.get(), clockProvider.get(), elapsedClockProvider.get());
  }

  public static PhoneViewModel_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new PhoneViewModel_Factory(authApiProvider, flowProvider, trackerProvider, clockProvider, elapsedClockProvider);
  }

  /**
   * Takes resolved values directly, bypassing the providers.
   */
  public static PhoneViewModel newInstance(AuthApi authApi, SignInFlow flow, Tracker tracker,
      Clock clock, ElapsedClock elapsedClock) {
    return new PhoneViewModel(authApi, flow, tracker, clock, elapsedClock);
  }
}
