/*
 * Dagger factory for OperationsRepositoryImpl, which needs no dependencies: get and newInstance
 * each build a new repository, while create returns one shared factory.
 */
package ru.fenvalin.pf.feature.operations.impl.data;

import dagger.internal.Factory;

public final class OperationsRepositoryImpl_Factory implements Factory<OperationsRepositoryImpl> {
  @Override
  public OperationsRepositoryImpl get() {
    return newInstance();
  }

  public static OperationsRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OperationsRepositoryImpl newInstance() {
    return new OperationsRepositoryImpl();
  }

  /**
   * Shared factory, created when this holder class is first accessed.
   */
  private static final class InstanceHolder {
    static final OperationsRepositoryImpl_Factory INSTANCE = new OperationsRepositoryImpl_Factory();
  }
}
