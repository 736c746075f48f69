/*
 * Supplies a ServiceGate through AppModule.INSTANCE.serviceGate.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.common.time.ElapsedClock;

/**
 * Builds the ServiceGate from an ElapsedClock that elapsedClockProvider resolves on each get().
 */
public final class AppModule_ServiceGateFactory implements Factory<ServiceGate> {
  private final Provider<ElapsedClock> elapsedClockProvider;

  public AppModule_ServiceGateFactory(Provider<ElapsedClock> elapsedClockProvider) {
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public ServiceGate get() {
    return serviceGate(elapsedClockProvider.get());
  }

  public static AppModule_ServiceGateFactory create(Provider<ElapsedClock> elapsedClockProvider) {
    return new AppModule_ServiceGateFactory(elapsedClockProvider);
  }

  /**
   * Static form taking the ElapsedClock directly; a null from AppModule.serviceGate throws
   * NullPointerException.
   */
  public static ServiceGate serviceGate(ElapsedClock elapsedClock) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.serviceGate(elapsedClock));
  }
}
