/*
 * Dagger factory for AppLockEntry, which takes no dependencies; create() hands out one shared
 * factory from a lazily initialized holder, and each get() builds a new AppLockEntry.
 */
package ru.fenvalin.pf.feature.applock.impl.di;

import dagger.internal.Factory;

public final class AppLockEntry_Factory implements Factory<AppLockEntry> {
  @Override
  public AppLockEntry get() {
    return newInstance();
  }

  public static AppLockEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppLockEntry newInstance() {
    return new AppLockEntry();
  }

  private static final class InstanceHolder {
    static final AppLockEntry_Factory INSTANCE = new AppLockEntry_Factory();
  }
}
