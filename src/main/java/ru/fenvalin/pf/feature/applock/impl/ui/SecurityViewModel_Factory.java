/*
 * Supplies SecurityViewModel to Dagger. Each get call takes a fresh result from the AppLock
 * provider and passes it through newInstance to the view model's constructor.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.feature.applock.api.AppLock;

public final class SecurityViewModel_Factory implements Factory<SecurityViewModel> {
  /**
   * This is read once per view model built, so whether AppLock instances are shared is decided by
   * the provider.
   */
  private final Provider<AppLock> appLockProvider;

  public SecurityViewModel_Factory(Provider<AppLock> appLockProvider) {
    this.appLockProvider = appLockProvider;
  }

  @Override
  public SecurityViewModel get() {
    return newInstance(appLockProvider.get());
  }

  public static SecurityViewModel_Factory create(Provider<AppLock> appLockProvider) {
    return new SecurityViewModel_Factory(appLockProvider);
  }

  public static SecurityViewModel newInstance(AppLock appLock) {
    return new SecurityViewModel(appLock);
  }
}
