/*
 * Dagger factory for AnalyticsEntry, which takes no dependencies; create() returns one shared
 * factory kept in a lazily loaded holder class, and each get() builds a new AnalyticsEntry.
 */
package ru.fenvalin.pf.feature.analytics.impl.di;

import dagger.internal.Factory;

public final class AnalyticsEntry_Factory implements Factory<AnalyticsEntry> {
  @Override
  public AnalyticsEntry get() {
    return newInstance();
  }

  public static AnalyticsEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AnalyticsEntry newInstance() {
    return new AnalyticsEntry();
  }

  private static final class InstanceHolder {
    static final AnalyticsEntry_Factory INSTANCE = new AnalyticsEntry_Factory();
  }
}
