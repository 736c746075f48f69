/*
 * Supplies AuthEntry to Dagger: each get or newInstance call builds a fresh object, while create
 * reuses one factory.
 */
package ru.fenvalin.pf.feature.auth.impl.di;

import dagger.internal.Factory;

public final class AuthEntry_Factory implements Factory<AuthEntry> {
  @Override
  public AuthEntry get() {
    return newInstance();
  }

  public static AuthEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthEntry newInstance() {
    return new AuthEntry();
  }

  /**
   * Holder class defers building INSTANCE until create first runs.
   */
  private static final class InstanceHolder {
    static final AuthEntry_Factory INSTANCE = new AuthEntry_Factory();
  }
}
