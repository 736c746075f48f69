/*
 * Supplies ProfileEntry objects, which take no dependencies: create() returns one lazily built
 * shared factory, and get() constructs a new ProfileEntry on every call.
 */
package ru.fenvalin.pf.feature.profile.impl.di;

import dagger.internal.Factory;

public final class ProfileEntry_Factory implements Factory<ProfileEntry> {
  @Override
  public ProfileEntry get() {
    return newInstance();
  }

  public static ProfileEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ProfileEntry newInstance() {
    return new ProfileEntry();
  }

  private static final class InstanceHolder {
    static final ProfileEntry_Factory INSTANCE = new ProfileEntry_Factory();
  }
}
