/*
 * A Dagger factory for KeyModule's constant true flag for UnlockViewModel. get boxes the value of
 * provide, which forwards to KeyModule.provide.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import dagger.internal.Factory;

public final class UnlockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnlockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnlockViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A single shared instance, built lazily on the first create call.
   */
  private static final class InstanceHolder {
    static final UnlockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnlockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
