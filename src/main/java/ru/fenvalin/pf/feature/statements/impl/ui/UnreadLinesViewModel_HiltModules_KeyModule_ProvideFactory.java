/*
 * Wraps KeyModule.provide() as a Factory of Boolean. Since provide() always returns true, get()
 * always yields true, and create() returns the one instance that the holder class initializes on
 * first use.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import dagger.internal.Factory;

public final class UnreadLinesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnreadLinesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnreadLinesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final UnreadLinesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnreadLinesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
