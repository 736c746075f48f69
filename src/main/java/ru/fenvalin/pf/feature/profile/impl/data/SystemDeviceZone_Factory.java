/*
 * Supplies SystemDeviceZone objects, which need no dependencies: create() returns one shared
 * factory, but get() still builds a new zone object on every call.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import dagger.internal.Factory;

public final class SystemDeviceZone_Factory implements Factory<SystemDeviceZone> {
  @Override
  public SystemDeviceZone get() {
    return newInstance();
  }

  public static SystemDeviceZone_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemDeviceZone newInstance() {
    return new SystemDeviceZone();
  }

  /**
   * Java initializes this holder only when create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final SystemDeviceZone_Factory INSTANCE = new SystemDeviceZone_Factory();
  }
}
