/*
 * Dagger factory for OperationsEntry with no dependencies: get and newInstance each construct a
 * new entry, and create always hands back the single factory kept in the holder.
 */
package ru.fenvalin.pf.feature.operations.impl.di;

import dagger.internal.Factory;

public final class OperationsEntry_Factory implements Factory<OperationsEntry> {
  @Override
  public OperationsEntry get() {
    return newInstance();
  }

  public static OperationsEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OperationsEntry newInstance() {
    return new OperationsEntry();
  }

  private static final class InstanceHolder {
    static final OperationsEntry_Factory INSTANCE = new OperationsEntry_Factory();
  }
}
