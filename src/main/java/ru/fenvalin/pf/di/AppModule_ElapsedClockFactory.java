/*
 * Supplies an ElapsedClock through AppModule.INSTANCE.elapsedClock.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.fenvalin.pf.core.common.time.ElapsedClock;

/**
 * Stateless, so create() returns the one instance InstanceHolder builds when first touched.
 */
public final class AppModule_ElapsedClockFactory implements Factory<ElapsedClock> {
  @Override
  public ElapsedClock get() {
    return elapsedClock();
  }

  public static AppModule_ElapsedClockFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ElapsedClock elapsedClock() {
    // A null from AppModule.elapsedClock throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.elapsedClock());
  }

  private static final class InstanceHolder {
    static final AppModule_ElapsedClockFactory INSTANCE = new AppModule_ElapsedClockFactory();
  }
}
