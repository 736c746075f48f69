/*
 * Dagger factory for the key module's Boolean entry: get boxes the result of provide, which
 * delegates to KeyModule.provide and so is always true. create always returns one instance, kept
 * in the nested holder class.
 */
package ru.fenvalin.pf.feature.availability.impl.ui;

import dagger.internal.Factory;

public final class AvailabilityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AvailabilityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AvailabilityViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AvailabilityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AvailabilityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
