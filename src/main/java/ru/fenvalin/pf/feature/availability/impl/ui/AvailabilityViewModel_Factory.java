/*
 * Dagger factory that builds an AvailabilityViewModel from four providers: a ServiceGate, an
 * AuthApi, a Clock and an ElapsedClock. The constructor only stores the providers. Each get call
 * asks every provider for a value and passes the values to newInstance, which calls the view
 * model's constructor in the same parameter order. create is a static wrapper around the
 * constructor, and newInstance also serves callers that already hold the dependencies and do not
 * need providers.
 */
package ru.fenvalin.pf.feature.availability.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;

public final class AvailabilityViewModel_Factory implements Factory<AvailabilityViewModel> {
  private final Provider<ServiceGate> gateProvider;

  private final Provider<AuthApi> authProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public AvailabilityViewModel_Factory(Provider<ServiceGate> gateProvider,
      Provider<AuthApi> authProvider, Provider<Clock> clockProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.gateProvider = gateProvider;
    this.authProvider = authProvider;
    this.clockProvider = clockProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public AvailabilityViewModel get() {
    // Every provider is read again on each call, so this factory caches nothing; whether the
    // dependencies are shared depends on how the graph scopes them.
    return newInstance(gateProvider.get(), authProvider.get(), clockProvider.get(), elapsedClockProvider.get());
  }

  public static AvailabilityViewModel_Factory create(Provider<ServiceGate> gateProvider,
      Provider<AuthApi> authProvider, Provider<Clock> clockProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new AvailabilityViewModel_Factory(gateProvider, authProvider, clockProvider, elapsedClockProvider);
  }

  public static AvailabilityViewModel newInstance(ServiceGate gate, AuthApi auth, Clock clock,
      ElapsedClock elapsedClock) {
    return new AvailabilityViewModel(gate, auth, clock, elapsedClock);
  }
}
