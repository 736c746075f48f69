/*
 * Builds AppLockScreensImpl for Dagger with no dependencies; each get call returns a new instance,
 * while create always returns the same factory.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;

public final class AppLockScreensImpl_Factory implements Factory<AppLockScreensImpl> {
  @Override
  public AppLockScreensImpl get() {
    return newInstance();
  }

  public static AppLockScreensImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppLockScreensImpl newInstance() {
    return new AppLockScreensImpl();
  }

  /**
   * The holder class defers building the shared factory until create first runs.
   */
  private static final class InstanceHolder {
    static final AppLockScreensImpl_Factory INSTANCE = new AppLockScreensImpl_Factory();
  }
}
