/*
 * Dagger factory for LogTracker, which takes no dependencies. create always hands back one shared
 * factory, while get builds a new LogTracker on each call.
 */
package ru.fenvalin.pf.providers.tracking.log;

import dagger.internal.Factory;

public final class LogTracker_Factory implements Factory<LogTracker> {
  @Override
  public LogTracker get() {
    return newInstance();
  }

  public static LogTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogTracker newInstance() {
    return new LogTracker();
  }

  /**
   * JVM class initialization creates the shared factory once, on the first create call.
   */
  private static final class InstanceHolder {
    static final LogTracker_Factory INSTANCE = new LogTracker_Factory();
  }
}
