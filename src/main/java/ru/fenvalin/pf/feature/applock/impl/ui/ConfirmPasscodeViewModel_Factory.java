/*
 * Creates ConfirmPasscodeViewModel objects for Dagger by pulling an AppLock from the stored
 * provider on each get call and passing it to the constructor through newInstance.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.feature.applock.api.AppLock;

public final class ConfirmPasscodeViewModel_Factory implements Factory<ConfirmPasscodeViewModel> {
  /**
   * This provider is queried on every get, so whether view models share one AppLock depends on how
   * the provider is scoped.
   */
  private final Provider<AppLock> appLockProvider;

  public ConfirmPasscodeViewModel_Factory(Provider<AppLock> appLockProvider) {
    this.appLockProvider = appLockProvider;
  }

  @Override
  public ConfirmPasscodeViewModel get() {
    return newInstance(appLockProvider.get());
  }

  /**
   * Unlike the dependency-free factories, this returns a new factory on every call.
   */
  public static ConfirmPasscodeViewModel_Factory create(Provider<AppLock> appLockProvider) {
    return new ConfirmPasscodeViewModel_Factory(appLockProvider);
  }

  public static ConfirmPasscodeViewModel newInstance(AppLock appLock) {
    return new ConfirmPasscodeViewModel(appLock);
  }
}
