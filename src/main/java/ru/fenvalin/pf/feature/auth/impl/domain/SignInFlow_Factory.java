/*
 * Supplies SignInFlow to Dagger: each get or newInstance call builds a fresh object, while create
 * returns one shared factory.
 */
package ru.fenvalin.pf.feature.auth.impl.domain;

import dagger.internal.Factory;

public final class SignInFlow_Factory implements Factory<SignInFlow> {
  @Override
  public SignInFlow get() {
    return newInstance();
  }

  public static SignInFlow_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SignInFlow newInstance() {
    return new SignInFlow();
  }

  /**
   * INSTANCE is built only when create first loads this holder class.
   */
  private static final class InstanceHolder {
    static final SignInFlow_Factory INSTANCE = new SignInFlow_Factory();
  }
}
