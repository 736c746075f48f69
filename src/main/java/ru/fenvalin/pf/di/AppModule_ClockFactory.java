/*
 * Supplies a Clock through AppModule.INSTANCE.clock.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ReportZone;

/**
 * Each get() first resolves a ReportZone from zoneProvider and passes it to AppModule.clock, so
 * the Clock is built on whatever zone the graph binds.
 */
public final class AppModule_ClockFactory implements Factory<Clock> {
  private final Provider<ReportZone> zoneProvider;

  public AppModule_ClockFactory(Provider<ReportZone> zoneProvider) {
    this.zoneProvider = zoneProvider;
  }

  @Override
  public Clock get() {
    return clock(zoneProvider.get());
  }

  public static AppModule_ClockFactory create(Provider<ReportZone> zoneProvider) {
    return new AppModule_ClockFactory(zoneProvider);
  }

  /**
   * Static form for callers already holding a ReportZone; a null result throws
   * NullPointerException.
   */
  public static Clock clock(ReportZone zone) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.clock(zone));
  }
}
