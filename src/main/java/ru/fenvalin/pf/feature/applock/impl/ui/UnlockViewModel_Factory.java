/*
 * Builds UnlockViewModel for Dagger. get asks the stored provider for an AppLock every time and
 * passes it to newInstance, which calls the constructor.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.feature.applock.api.AppLock;

public final class UnlockViewModel_Factory implements Factory<UnlockViewModel> {
  /**
   * This provider is called per view model, so the provider's scope decides whether the AppLock is
   * shared.
   */
  private final Provider<AppLock> appLockProvider;

  public UnlockViewModel_Factory(Provider<AppLock> appLockProvider) {
    this.appLockProvider = appLockProvider;
  }

  @Override
  public UnlockViewModel get() {
    return newInstance(appLockProvider.get());
  }

  public static UnlockViewModel_Factory create(Provider<AppLock> appLockProvider) {
    return new UnlockViewModel_Factory(appLockProvider);
  }

  public static UnlockViewModel newInstance(AppLock appLock) {
    return new UnlockViewModel(appLock);
  }
}
