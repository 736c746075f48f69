/*
 * Supplies PasscodeEntryViewModel to Dagger. Each get call fetches an AppLock from the provider
 * given at construction and hands it to newInstance, which calls the view model's constructor.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.feature.applock.api.AppLock;

public final class PasscodeEntryViewModel_Factory implements Factory<PasscodeEntryViewModel> {
  /**
   * This provider is read anew for every view model, so any sharing of AppLock comes from the
   * provider's own scope.
   */
  private final Provider<AppLock> appLockProvider;

  public PasscodeEntryViewModel_Factory(Provider<AppLock> appLockProvider) {
    this.appLockProvider = appLockProvider;
  }

  @Override
  public PasscodeEntryViewModel get() {
    return newInstance(appLockProvider.get());
  }

  public static PasscodeEntryViewModel_Factory create(Provider<AppLock> appLockProvider) {
    return new PasscodeEntryViewModel_Factory(appLockProvider);
  }

  public static PasscodeEntryViewModel newInstance(AppLock appLock) {
    return new PasscodeEntryViewModel(appLock);
  }
}
