/*
 * Exposes the constant true from KeyModule to Dagger as a Factory of Boolean: get boxes the result
 * of provide, and create returns one shared factory.
 */
package ru.fenvalin.pf.feature.auth.impl.ui;

import dagger.internal.Factory;

public final class CallViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CallViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when create is first called.
   */
  private static final class InstanceHolder {
    static final CallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
