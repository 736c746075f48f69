/*
 * Dagger factory for AvailabilityScreensImpl, which needs no dependencies: get and newInstance
 * each build a new instance, while create always returns the same factory object.
 */
package ru.fenvalin.pf.feature.availability.impl.ui;

import dagger.internal.Factory;

public final class AvailabilityScreensImpl_Factory implements Factory<AvailabilityScreensImpl> {
  @Override
  public AvailabilityScreensImpl get() {
    return newInstance();
  }

  public static AvailabilityScreensImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AvailabilityScreensImpl newInstance() {
    return new AvailabilityScreensImpl();
  }

  /**
   * Holder class creates that factory under JVM class-initialisation rules, on first access from
   * create.
   */
  private static final class InstanceHolder {
    static final AvailabilityScreensImpl_Factory INSTANCE = new AvailabilityScreensImpl_Factory();
  }
}
