/*
 * Supplies a ReportZone through AppModule.INSTANCE.reportZone.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.fenvalin.pf.core.common.time.ReportZone;

/**
 * Stateless, so create() always returns the single InstanceHolder instance.
 */
public final class AppModule_ReportZoneFactory implements Factory<ReportZone> {
  @Override
  public ReportZone get() {
    return reportZone();
  }

  public static AppModule_ReportZoneFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReportZone reportZone() {
    // A null from AppModule.reportZone throws NullPointerException instead of reaching a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.reportZone());
  }

  private static final class InstanceHolder {
    static final AppModule_ReportZoneFactory INSTANCE = new AppModule_ReportZoneFactory();
  }
}
